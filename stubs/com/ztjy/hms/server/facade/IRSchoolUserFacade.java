// Stand-in for the remote service's interface, which nobody serves: only the method that the
// example in DubboClient.main calls.
package com.ztjy.hms.server.facade;

import com.ztjy.authority.constants.SystemTypeEnum;

import java.util.Set;

public interface IRSchoolUserFacade {

    /** The menus of a system type that the user has not been granted. */
    Set<String> getUnauthorizedMenuSet(String userId, SystemTypeEnum systemType);
}
