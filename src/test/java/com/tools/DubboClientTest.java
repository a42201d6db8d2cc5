/*
 * Tests DubboClient against providers started in this JVM. startHosts brings up two embedded
 * ZooKeeper registries on free ports, exports Echo to one with no group, and exports the
 * school-user facade under group "test" to the other. Each test passes parameters as a JSON array
 * of {type, data} objects through DubboClient.request and compares the JSON text that comes back.
 * Echo folds every argument into its answer, so one string shows whether each typed argument
 * arrived as sent. object2Json is checked on its own, on an enum and on a bean.
 */
package com.tools;

import com.alibaba.fastjson.JSON;
import com.tools.stubs.StubServer;
import com.ztjy.authority.constants.SystemTypeEnum;
import com.ztjy.hms.server.facade.IRSchoolUserFacade;
import com.ztjy.hms.server.facade.RSchoolUserFacadeImpl;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DubboClientTest {

    /** A provider whose answers are built from every argument that it got. */
    public interface Echo {
        String numbers(int i, long l, double d, Long boxed, String s, boolean b, char c);
        String collections(List<String> list, Set<String> set, Collection<String> collection, Map<String, Integer> map, String[] array);
        String bean(Bean bean, SystemTypeEnum type);
        String none();
    }

    public static class EchoImpl implements Echo {
        public String numbers(int i, long l, double d, Long boxed, String s, boolean b, char c) {
            // A null boxed Long concatenates as "null", which is what nonNumericLongArrivesAsNull
            // expects.
            return i + "," + l + "," + d + "," + boxed + "," + s + "," + b + "," + c;
        }
        public String collections(List<String> list, Set<String> set, Collection<String> collection, Map<String, Integer> map, String[] array) {
            // The set is copied into a TreeSet so its printed order is fixed whatever Set type the
            // call delivers.
            return list + "" + new TreeSet<>(set) + collection + map + Arrays.toString(array);
        }
        public String bean(Bean bean, SystemTypeEnum type) {
            // getCode gives the enum's number, so APP_PARENT with name "n" and count 3 yields
            // "n:3:2".
            return bean.getName() + ":" + bean.getCount() + ":" + type.getCode();
        }
        public String none() {
            return "no arguments";
        }
    }

    public static class Bean implements Serializable {
        private String name;
        private int count;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
    }

    private static String echoRegistry;
    private static String facadeRegistry;

    @BeforeClass
    public static void startHosts() throws Exception {
        int echoPort = freePort(), facadePort = freePort();
        StubServer.startZooKeeper(echoPort);
        StubServer.startZooKeeper(facadePort);
        echoRegistry = "zookeeper://127.0.0.1:" + echoPort;
        facadeRegistry = "zookeeper://127.0.0.1:" + facadePort;
        StubServer.export(Echo.class, new EchoImpl(), null, echoRegistry, freePort());
        StubServer.export(IRSchoolUserFacade.class, new RSchoolUserFacadeImpl(), "test", facadeRegistry, freePort());
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, and the socket closes when the try block
        // ends, so a stub can bind that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String echo(String method, String params) {
        return new DubboClient(echoRegistry, "dubbo", "null").request(Echo.class.getName(), method, params);
    }

    /** Calls numbers(7, 8, 1.5, boxed, "x", true, 'y'), with the java.lang.Long given as the text boxed. */
    private static String numbers(String boxed) {
        // The answer comes back as JSON text, so a plain string result keeps its surrounding
        // quotes, as in "\"7,8,1.5,9,x,true,y\"".
        return echo("numbers", "[{\"type\":\"int\",\"data\":\"7\"},{\"type\":\"long\",\"data\":\"8\"},{\"type\":\"double\",\"data\":\"1.5\"},"
                + "{\"type\":\"java.lang.Long\",\"data\":\"" + boxed + "\"},{\"type\":\"java.lang.String\",\"data\":\"x\"},"
                + "{\"type\":\"boolean\",\"data\":\"true\"},{\"type\":\"char\",\"data\":\"y\"}]");
    }

    @Test
    public void exampleCallReachesTheProviderThroughEitherRegistryOfTheList() {
        // The facade is registered only in the second registry of the list.
        DubboClient client = new DubboClient(echoRegistry + "," + facadeRegistry, "dubbo", "test");
        // The first registry in the list holds only Echo, so a result here shows that the client
        // also looks up the second one.
        String result = client.request("com.ztjy.hms.server.facade.IRSchoolUserFacade", "getUnauthorizedMenuSet",
                "[{\"type\":\"java.lang.String\",\"data\":\"aBVUrlvBS9xvI028EtU\"},{\"type\":\"com.ztjy.authority.constants.SystemTypeEnum\",\"data\":\"APP_TEACHER\"}]");
        // Teacher menus attendance, grades, homework and notice, minus this user's grants
        // homework, notice and staff, leave attendance and grades; the comparison uses sets so the
        // order of the returned array does not matter.
        assertEquals(new HashSet<>(Arrays.asList("attendance", "grades")), new HashSet<>(JSON.parseArray(result, String.class)));
    }

    @Test
    public void eachParameterTypeArrivesTyped() {
        assertEquals("\"7,8,1.5,9,x,true,y\"", numbers("9"));
        String s = "{\"type\":\"java.lang.String\",\"data\":\"%s\"}";
        // The Map's data is an array of [key, value] pairs, each side typed like any other
        // parameter.
        assertEquals("\"[a, b][c][d]{k=1}[e, f]\"", echo("collections", "[{\"type\":\"java.util.List\",\"data\":["
                + String.format(s, "a") + "," + String.format(s, "b") + "]},{\"type\":\"java.util.Set\",\"data\":[" + String.format(s, "c")
                + "]},{\"type\":\"java.util.Collection\",\"data\":[" + String.format(s, "d") + "]},{\"type\":\"java.util.Map\",\"data\":[["
                + String.format(s, "k") + ",{\"type\":\"int\",\"data\":\"1\"}]]},{\"type\":\"java.lang.String[]\",\"data\":["
                + String.format(s, "e") + "," + String.format(s, "f") + "]}]"));
        // Here the enum's data is a quoted JSON string, while the first test sends a bare name;
        // both forms are expected to arrive as the constant.
        assertEquals("\"n:3:2\"", echo("bean", "[{\"type\":\"com.tools.DubboClientTest$Bean\",\"data\":{\"name\":\"n\",\"count\":3}},"
                + "{\"type\":\"com.ztjy.authority.constants.SystemTypeEnum\",\"data\":\"\\\"APP_PARENT\\\"\"}]"));
        // An empty array selects the method that takes no arguments.
        assertEquals("\"no arguments\"", echo("none", "[]"));
    }

    @Test
    public void nonNumericLongArrivesAsNull() {
        // "abc" cannot be read as a number, and the call still succeeds with that one argument
        // null.
        assertEquals("\"7,8,1.5,null,x,true,y\"", numbers("abc"));
    }

    @Test
    public void object2JsonListsSystemTypesAndTemplatesBeans() {
        // Each constant is listed with its name as value plus its code and message.
        assertEquals("[{\"value\":\"APP_TEACHER\",\"code\":1,\"message\":\"teacher app\"},"
                + "{\"value\":\"APP_PARENT\",\"code\":2,\"message\":\"parent app\"},"
                + "{\"value\":\"WEB_SCHOOL\",\"code\":3,\"message\":\"school web\"}]",
                DubboClient.object2Json("com.ztjy.authority.constants.SystemTypeEnum"));
        // The template fills the int with 0 and the String with an empty string.
        assertEquals("{\"count\":0,\"name\":\"\"}", DubboClient.object2Json("com.tools.DubboClientTest$Bean"));
    }
}
