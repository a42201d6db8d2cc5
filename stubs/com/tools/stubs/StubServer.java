// Starts the example's hosts on this machine only: the real ZooKeeper server, embedded, on
// 127.0.0.1:2181, and the stand-in IRSchoolUserFacade exported with the real Dubbo ServiceConfig
// in group "test" over protocol "dubbo" on 127.0.0.1:20880. Runs until stopped.
package com.tools.stubs;

import com.ztjy.hms.server.facade.IRSchoolUserFacade;
import com.ztjy.hms.server.facade.RSchoolUserFacadeImpl;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ProtocolConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.ServiceConfig;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

public class StubServer {

    public static void main(String[] args) throws Exception {
        startZooKeeper(2181);
        try {
            export(IRSchoolUserFacade.class, new RSchoolUserFacadeImpl(), "test", "zookeeper://127.0.0.1:2181", 20880);
        } catch (RuntimeException e) {
            // ZooKeeper's handler of uncaught exceptions only logs them, and no logger is bound.
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("stubs: ZooKeeper on 127.0.0.1:2181, IRSchoolUserFacade on 127.0.0.1:20880 in group test");
        Thread.currentThread().join();
    }

    /** Starts an embedded ZooKeeper server on 127.0.0.1 with its data in a new temporary folder. */
    public static void startZooKeeper(int port) throws Exception {
        File data = Files.createTempDirectory("zookeeper").toFile();
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", port), 60);
        factory.startup(new ZooKeeperServer(data, data, 2000));
    }

    /** Exports a service over dubbo on 127.0.0.1, registered as 127.0.0.1; a null group means none. */
    public static <T> void export(Class<T> type, T implementation, String group, String registry, int port) {
        ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
        // Dubbo 2.7 binds every interface for a host that starts with "127.", so 127.0.0.1 is given
        // as the single number 2130706433, which Java reads as the same address.
        protocol.setHost("2130706433");
        ServiceConfig<T> service = new ServiceConfig<>();
        service.setApplication(new ApplicationConfig("stub_provider"));
        service.setRegistry(new RegistryConfig(registry));
        service.setProtocol(protocol);
        service.setInterface(type);
        service.setRef(implementation);
        service.setGroup(group);
        service.export();
    }
}
