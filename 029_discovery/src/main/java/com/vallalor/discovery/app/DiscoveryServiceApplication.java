/*
 * Starts the discovery process by building a Spring context from a component scan of
 * com.vallalor.discovery, which creates and starts the gRPC server bean, then holds the main
 * thread until that server terminates.
 */
package com.vallalor.discovery.app;

import com.vallalor.discovery.grpc.ColumboGrpcServer;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;

@ComponentScan( basePackages = { "com.vallalor.discovery" } )
public class DiscoveryServiceApplication {
    public static void main( String[] args ) throws IOException {
        ApplicationContext ctx = new AnnotationConfigApplicationContext( DiscoveryServiceApplication.class );
        ColumboGrpcServer columboGrpcServer = ctx.getBean( ColumboGrpcServer.class );
        columboGrpcServer.awaitTermination();
    }

}
