/*
 * Wires gRPC method creation into Spring. A property-backed deadline configuration bean is
 * exposed, and it is passed with a channel cache and a close-on-failure flag into a
 * ChannelCacheGrpcMethodFactory.
 */
package com.vallalor.grpc.methods.spring;

import static com.vallalor.grpc.methods.configuration.CloseChannelOnFailureConfiguration.CLOSE_CHANNEL_ON_FAILURE_CONFIG;

import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.methods.ChannelCacheGrpcMethodFactory;
import com.vallalor.grpc.methods.configuration.IRequestDeadlineConfiguration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.PropertyResolver;

@Configuration
public class GrpcRequestExecutorSpringConfiguration {

    @Bean
    public ChannelCacheGrpcMethodFactory channelGrpcMethodFactory(ChannelCache channelCache,
                                                                  IRequestDeadlineConfiguration deadlineMapper,
                                                                  @Value("${" + CLOSE_CHANNEL_ON_FAILURE_CONFIG + ":false}") boolean shouldCloseChannelOnFailure) {
        // The flag comes from the grpc.closeChannelOnFailure property and falls back to false when
        // that property is not set.
        return new ChannelCacheGrpcMethodFactory(channelCache, deadlineMapper, shouldCloseChannelOnFailure);
    }

    @Bean
    public IRequestDeadlineConfiguration springDeadlineMapper(PropertyResolver propertyResolver) {
        // Deadlines are read from Spring properties through the injected resolver, both per method
        // and from the grpc.timeout default.
        return new SpringRequestDeadlineConfiguration(propertyResolver);
    }
}
