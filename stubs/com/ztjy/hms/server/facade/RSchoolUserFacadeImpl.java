// Stand-in implementation of the remote service, exported by com.tools.stubs.StubServer: a small
// in-memory table of the menus of each system type and the menus granted to each user.
package com.ztjy.hms.server.facade;

import com.ztjy.authority.constants.SystemTypeEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RSchoolUserFacadeImpl implements IRSchoolUserFacade {

    private final Map<SystemTypeEnum, List<String>> menus = new EnumMap<>(SystemTypeEnum.class);
    private final Map<String, List<String>> granted = new HashMap<>();

    public RSchoolUserFacadeImpl() {
        menus.put(SystemTypeEnum.APP_TEACHER, Arrays.asList("attendance", "grades", "homework", "notice"));
        menus.put(SystemTypeEnum.APP_PARENT, Arrays.asList("homework", "notice", "payment"));
        menus.put(SystemTypeEnum.WEB_SCHOOL, Arrays.asList("notice", "reports", "staff"));
        granted.put("aBVUrlvBS9xvI028EtU", Arrays.asList("homework", "notice", "staff"));
        granted.put("teacher2", Arrays.asList("attendance", "grades"));
    }

    @Override
    public Set<String> getUnauthorizedMenuSet(String userId, SystemTypeEnum systemType) {
        Set<String> unauthorized = new TreeSet<>(menus.getOrDefault(systemType, Collections.emptyList()));
        unauthorized.removeAll(granted.getOrDefault(userId, Collections.emptyList()));
        return unauthorized;
    }
}
