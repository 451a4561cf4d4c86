/*
 * Starts only AccountingConsumerConfig in an ApplicationContextRunner, with a local SNS endpoint
 * and an accounting topic ARN, and checks that exactly one AccountingConsumer bean is created.
 */
package com.landetia.ds.ltg.aws;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class AccountingConsumerConfigTest {

    @Test
    void aLocalSnsEndpointFeedsTheConsumer() {
        new ApplicationContextRunner().withUserConfiguration(AccountingConsumerConfig.class)
                .withPropertyValues("aws.endpoint=http://127.0.0.1:19600",
                        "aws.sns.topic.accounting-events=arn:aws:sns:us-east-1:000000000000:ltz-accounting-events")
                .run(context -> assertThat(context).hasSingleBean(AccountingConsumer.class));
    }
}
