package com.landetia.ds.ltg.aws;

import com.landetia.ds.ltg.dto.AccountingEvent;
import com.landetia.ds.ltg.util.JsonUtils;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import software.amazon.awssdk.services.sns.SnsAsyncClient;
import software.amazon.awssdk.services.sns.model.PublishRequest;
import software.amazon.awssdk.services.sns.model.PublishResponse;

/**
 * Consumes {@link AccountingEvent}s and asynchronously publishes them to a SNS topic.
 *
 */
@Service
public class AccountingConsumer implements Consumer<AccountingEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(AccountingConsumer.class);

    private final SnsAsyncClient snsClient;
    private final String topicArn;
    private final SnsHealthIndicator healthIndicator;
    private final boolean enabled;

    /**
     * Creates the consumer with everything it needs to publish.
     * @param snsAsyncClient client used to send asynchronous messages to the SNS topic.
     * @param topicArn ARN of the SNS topic.
     * @param enabled determines if accounting is enabled or not.
     * @param healthIndicator SNS health indicator
     */
    @Autowired
    public AccountingConsumer(@Value("${aws.sns.enabled:true}") boolean enabled,
                              SnsAsyncClient snsAsyncClient,
                              @Value("${aws.sns.topic.accounting-events}") String topicArn,
                              SnsHealthIndicator healthIndicator) {
        this.snsClient = snsAsyncClient;
        this.enabled = enabled;
        this.topicArn = topicArn;
        this.healthIndicator = healthIndicator;
    }

    @Override
    public void accept(AccountingEvent accountingEvent) {
        // When disabled, events are dropped without building a request or touching the health
        // indicator. The property defaults to true, so publishing is on unless it is explicitly
        // set to false.
        if(!enabled) {
            return;
        }

        final PublishRequest publishRequest = constructPublishRequest(accountingEvent);
        // The call returns at once. This method never waits for SNS, and a failed publish does not
        // surface as an exception to the caller.
        final CompletableFuture<PublishResponse> publish = snsClient.publish(publishRequest);

        // Runs on completion, usually on an SDK thread. Each publish result resets health, so the
        // most recently finished publish decides whether the indicator is up or down.
        publish.whenComplete((publishResponse, throwable) -> {
            // A null response means the future failed, so throwable is non-null in the else
            // branch.
            if (publishResponse != null) {
                LOG.debug("Successfully published accounting event with messageId ({})",
                        publishResponse.messageId());
                healthIndicator.up();
            } else {
                LOG.warn("Failed to publish accounting event", throwable);
                healthIndicator.down(throwable.getMessage());
            }
        });
    }

    /**
     * Constructs a {@link PublishRequest} whose message is
     * the JSON string produced by serializing the supplied {@link AccountingEvent}.
     * @param accountingEvent the POJO to serialize and send to the SNS topic.
     * @return the constructed {@link PublishRequest}.
     */
    private PublishRequest constructPublishRequest(AccountingEvent accountingEvent) {
        final String asJson = JsonUtils.toJson(accountingEvent);
        // The serialized JSON becomes the whole message body. No subject or message attributes are
        // set.
        return PublishRequest.builder().topicArn(topicArn).message(asJson).build();
    }
}
