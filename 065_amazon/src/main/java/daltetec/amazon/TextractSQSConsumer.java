/*
 * Bridges asynchronous Textract jobs to their completion notifications, which arrive as
 * SNS-wrapped messages on one or more SQS queues. A process-wide singleton counts its users,
 * registers an SQS client per engine config, and keeps a single polling loop on a daemon
 * scheduler. Each poll receives messages, caches them by job ID in a map that can be shared, and
 * completes the per-job futures that callers wait on. Finished jobs are queued for deletion, and a
 * debounced cleanup deletes their messages plus any cached message over 12 hours old. A client
 * must be registered before a job is waited on, because polling with pending futures and no
 * clients throws.
 */
package daltetec.amazon;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.util.Errors;

import software.amazon.awssdk.services.sqs.SqsAsyncClient;
import software.amazon.awssdk.services.sqs.model.DeleteMessageRequest;
import software.amazon.awssdk.services.sqs.model.Message;
import software.amazon.awssdk.services.sqs.model.MessageAttributeValue;
import software.amazon.awssdk.services.sqs.model.ReceiveMessageRequest;
import software.amazon.awssdk.services.textract.model.JobStatus;

public class TextractSQSConsumer {

    private static final Logger logger = LogManager.getLogger(TextractSQSConsumer.class);
    private static final String SQS_URL_ATTRIBUTE = "SqsUrl";

    /**
     * Backoff runs from this base plus a power of two and up to five seconds of jitter, never past
     * MAX_POLL_DELAY_SEC.
     */
    private static final int BASE_POLL_DELAY_SEC = 5;
    private static final int MAX_POLL_DELAY_SEC = 60;

    private final Gson gson = new GsonBuilder().create();
    /**
     * Keyed by engine config. A config's SQS URL is used both to receive and to delete, and
     * findConfigForSQSUrl maps a cached message's queue URL back to its config.
     */
    private final Map<AmazonEngineConfig, SqsAsyncClient> sqsClients = Collections.synchronizedMap(new HashMap<>());
    /**
     * Every scheduled poll and cleanup runs on this one daemon thread, so they never overlap each
     * other, and the thread does not keep the JVM alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("textract-sqs-consumer")
                    .setUncaughtExceptionHandler((thread, exc) -> {
                        logger.error("Uncaught exception on thread {}", thread.getName());
                        logger.error(exc);
                    })
                    .build()
    );
    /**
     * Counts init calls minus shutdown calls. The scheduler stops only when this count drops to
     * zero or below.
     */
    private final AtomicInteger consumerUsers = new AtomicInteger(0);
    /**
     * Job ID to the JSON-serialized SQS Message carrying that job's notification. It may be
     * supplied from outside so several consumers can share it, and entries leave it only after
     * their SQS message is deleted.
     */
    private final ConcurrentMap<String, String> receivedMessages;
    /**
     * One future per job ID, completed with true when the job status is SUCCEEDED. Entries can be
     * created by waiters or by incoming notifications, whichever comes first.
     */
    private final Map<String, CompletableFuture<Boolean>> jobIdPromises = Collections.synchronizedMap(new HashMap<>());
    /**
     * Jobs whose SQS message should be deleted, with the config that identifies the queue and
     * client to delete through.
     */
    private final Map<String, AmazonEngineConfig> jobIdsForDeletion = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds the most recently scheduled delayed cleanup, so a new request can cancel it and
     * restart the 60-second timer.
     */
    private final AtomicReference<ScheduledFuture> pendingSQSCleanup = new AtomicReference<>();

    private TextractSQSConsumer(ConcurrentMap<String, String> receivedMessages) {
        if (receivedMessages == null) {
            logger.trace("Initializing with simple concurrent hash map, no cluster support.");
            receivedMessages = new ConcurrentHashMap<>();
        }
        this.receivedMessages = receivedMessages;
    }

    private static volatile TextractSQSConsumer instance;

    /**
     * Double-checked locking creates the instance once; the volatile field makes the fully built
     * object visible to other threads. Every call counts as one user and starts a poll cycle, so
     * each init should be paired with a shutdown.
     */
    public static TextractSQSConsumer init(ConcurrentMap<String, String> receivedMessages) {
        TextractSQSConsumer service = instance;
        if (service == null) {
            synchronized (TextractSQSConsumer.class) {
                service = instance;
                if (service == null) {
                    logger.trace("First initialization");
                    service = instance = new TextractSQSConsumer(receivedMessages);
                }
            }
        }
        // A supplied map that is not a ConcurrentHashMap must be the very instance the singleton
        // already holds. A ConcurrentHashMap argument passes this check whatever instance it is.
        if (receivedMessages != null && !(receivedMessages instanceof ConcurrentHashMap) && service.receivedMessages != receivedMessages) {
            throw new IllegalStateException("Supplied a different message cache from the one already used by the singleton instance");
        }
        int consumers = service.consumerUsers.incrementAndGet();
        logger.trace("Consumer count: {}", consumers);
        service.startPolling(0);
        return service;
    }

    public static TextractSQSConsumer get() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize the singleton first");
        }
        return instance;
    }

    /**
     * Registering the same client again for an equal config is allowed. A different client for a
     * config that is already present throws, so the existing mapping is never silently replaced.
     */
    public void registerSQSClient(AmazonEngineConfig config, SqsAsyncClient client) {
        logger.trace("Registering sqs client for engine config {}", config.toString());
        if (sqsClients.containsKey(config) && client != sqsClients.get(config)) {
            throw new IllegalStateException("An SQS Client already exists for configuration " + config);
        }
        sqsClients.put(config, client);
    }

    public void deregisterSQSClient(AmazonEngineConfig config) {
        logger.trace("Removing sqs client for engine config {}", config.toString());
        sqsClients.remove(config);
    }

    /**
     * Removes the waiter's future so polling no longer counts this job as pending, then queues the
     * job for deletion and schedules a cleanup.
     */
    public void markJobFinished(String jobId, AmazonEngineConfig config) {
        logger.debug("Marking job {} as finished", jobId);
        logger.trace("For engine config {}", config.toString());
        jobIdPromises.remove(jobId);
        jobIdsForDeletion.put(jobId, config);
        scheduleCleanup();
    }

    /**
     * computeIfAbsent returns the future already created by notifyOnNewMessages if the
     * notification arrived first. In that case the caller gets a completed future at once.
     */
    CompletableFuture<Boolean> waitForJobResponse(String jobId) {
        logger.trace("Waiting for job {} to finish", jobId);
        CompletableFuture<Boolean> promise = jobIdPromises.computeIfAbsent(jobId, k -> {
            logger.debug("Waiting for job {} to finish", jobId);
            return new CompletableFuture<>();
        });
        return promise;
    }

    /**
     * Cancelling the future, created here if absent, wakes any waiter with a CancellationException
     * before the job is handed to markJobFinished for message deletion.
     */
    CompletableFuture<Boolean> cancelJobWait(String jobId, AmazonEngineConfig config) {
        logger.debug("Cancelling job {}", jobId);
        logger.trace("For config {}", config.toString());
        CompletableFuture<Boolean> promise = jobIdPromises.computeIfAbsent(jobId, k -> {
            return new CompletableFuture<>();
        });
        promise.cancel(true);
        markJobFinished(jobId, config);
        return promise;
    }

    /**
     * The future is created if no one waits yet, so a result that arrives early is kept. complete
     * has no effect on a future that is already done, which makes repeated calls for the same
     * cached job harmless.
     */
    private void completeJob(String jobId, boolean success) {
        logger.trace("Job {} was completed {}", jobId, success ? "successfully" : "with error");
        jobIdPromises.computeIfAbsent(jobId, k -> {
            logger.debug("Job {} was completed {}", jobId, success ? "successfully" : "with error");
            return new CompletableFuture<>();
        })
        .complete(success);
    }

    /**
     * The receive calls are skipped unless some job future is still incomplete. With nothing
     * pending, the futures list is empty, allOf completes at once, and the callback only schedules
     * the next cycle with a larger retry count.
     */
    private void startPolling(int retry) {
        logger.trace("Starting SQS poll retry: {}", retry);
        List<CompletableFuture<List<Message>>> futures = new ArrayList<>();
        boolean havePending;
        synchronized (jobIdPromises) {
            havePending = jobIdPromises.values().stream().anyMatch(f -> !f.isDone());
        }
        if (havePending) {
            logger.trace("Have pending job promises");
            if (sqsClients.isEmpty()) {
                logger.error("No SQS client have been registered! Cannot poll for finished jobs.");
                throw new IllegalStateException("Missing SQS Client");
            }

            for (Map.Entry<AmazonEngineConfig, SqsAsyncClient> entry : sqsClients.entrySet()) {
                AmazonEngineConfig config = entry.getKey();
                SqsAsyncClient client = entry.getValue();
                logger.debug("Querying queue {}", config.getSqsUrl());
                logger.trace("For config {}", config.toString());
                try {
                    // Long polling waits up to 15 seconds for messages. The 300-second visibility
                    // timeout hides each received message from other receivers for five minutes,
                    // and at most 10 messages come back per request.
                    ReceiveMessageRequest receiveMsgReq = ReceiveMessageRequest.builder()
                            .queueUrl(config.getSqsUrl())
                            .waitTimeSeconds(15)
                            .visibilityTimeout(300)
                            .maxNumberOfMessages(10)
                            .build();
                    futures.add(client.receiveMessage(receiveMsgReq)
                            .thenApply(response -> {
                                logger.trace("Got response from queue {}", config.getSqsUrl());
                                List<Message> messages = response.messages().stream().map(m -> {
                                    // The message's attribute map is copied into a new HashMap
                                    // before the queue URL is added. The cleanup needs this URL
                                    // later to find the config and client for deleting old
                                    // messages.
                                    Map<String, MessageAttributeValue> attributes = new HashMap<>(m.messageAttributes());
                                    // Enrich the message with the sqs queue url
                                    attributes.put(
                                            SQS_URL_ATTRIBUTE,
                                            MessageAttributeValue.builder().stringValue(config.getSqsUrl()).build()
                                    );
                                    return m.toBuilder().messageAttributes(attributes).build();
                                }).collect(Collectors.toList());
                                logger.trace("Got back {} messages", messages.size());
                                return messages;
                            })
                    );
                } catch (Exception e) {
                    // A synchronous failure is turned into a failed future so the completion loop
                    // below handles it like an asynchronous one. The other queues are still
                    // polled.
                    logger.error("Error during receiveMessage attempt for queue {}", config.getSqsUrl());
                    CompletableFuture<List<Message>> cf = new CompletableFuture<>();
                    futures.add(cf);
                    cf.completeExceptionally(new ExecutionException("Exception on receiveMessage request on queue " + config.getSqsUrl(), e));
                }
            }
        }

        // allOf waits for every queue. Each future is then read on its own, so one failed queue
        // only logs its error and the messages from the others are still processed.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).whenComplete((empty, error) -> {
            logger.trace("{} futures for {} sqs clients", futures.size(), sqsClients.size());
            boolean gotNewMessages = false;
            for (CompletableFuture<List<Message>> future : futures) {
                try {
                    List<Message> messages = future.get();
                    for (Message message : messages) {
                        logger.trace("Checking message {}", message::toString);
                        try {
                            // Only bodies that look like SNS notifications are parsed. Other
                            // messages stay on the queue and are not cached.
                            if (messageIsTextractNotification(message.body())) {
                                logger.trace("Message is notification");
                                // The SNS notification wraps the Textract job response
                                TextractResponseMessage notif = gson.fromJson(
                                        gson.fromJson(message.body(), SNSNotification.class).Message,
                                        TextractResponseMessage.class
                                );
                                if (notif == null || notif.JobId == null) {
                                    continue;
                                }

                                // Track whether any new message arrived; this resets the polling backoff.
                                gotNewMessages = gotNewMessages || !receivedMessages.containsKey(notif.JobId);
                                // The enriched Message, including its receipt handle, is stored as
                                // JSON so the cleanup can delete it later.
                                String serializedMsg = gson.toJson(message);

                                receivedMessages.put(notif.JobId, serializedMsg);
                                logger.trace("Message for job {} has been added to the cache", notif.JobId);
                            }
                        } catch (JsonSyntaxException e) {
                            logger.error("Exception during deserialization of message {}", message);
                            logger.error("Will not be handling this message and it must be deleted manually from the queue");
                        }
                    }
                } catch (InterruptedException e) {
                    logger.error("Request was interrupted externally", e);
                } catch (ExecutionException e) {
                    logger.error(e.getMessage(), e.getCause());
                }
            }

            // When messages are being found, reset the retries so the backoff starts over.
            int newRetry = gotNewMessages ? 0 : retry + 1;
            // Worked example: after new messages, newRetry is 0 and the delay is 5 + 1 + jitter of
            // 0 to 5, giving 6 to 11 seconds. At retry 3 it is 13 to 18 seconds, and from retry 6
            // on (5 + 64) it is capped at 60.
            long delay = exponentialBackoffWait(newRetry);
            logger.trace("New SQS polling retry {} with delay {} seconds", newRetry, delay);

            scheduler.schedule(() -> {
                startPolling(newRetry);
            }, delay, TimeUnit.SECONDS);
            // This runs after the next poll is scheduled, so a parse failure inside
            // notifyOnNewMessages cannot stop the polling loop.
            notifyOnNewMessages();
        });
    }

    /**
     * Walks the whole cache on every poll, including entries cached by other consumers sharing the
     * map, and completes each job's future from its status. Any status other than SUCCEEDED
     * completes the future with false.
     */
    private void notifyOnNewMessages() {
        logger.trace("Checking shared cache messages for successful entries");
        for (String message : receivedMessages.values()) {
            Message msg = gson.fromJson(message, Message.class);
            TextractResponseMessage notif = gson.fromJson(
                    gson.fromJson(msg.body(), SNSNotification.class).Message,
                    TextractResponseMessage.class
            );
            completeJob(notif.JobId, notif.Status == JobStatus.SUCCEEDED);
        }
    }

    /**
     * Acts as a debounce: each call replaces the pending delayed cleanup, so cleanup runs 60
     * seconds after the last finished job. Above 100 queued jobs, a cleanup is also run right
     * away, and the delayed one is still scheduled.
     */
    private void scheduleCleanup() {
        logger.trace("Scheduling queue cleanup");
        if (jobIdsForDeletion.size() > 100) {
            logger.trace("More than 100 jobs are pending deletion, will execute cleanup immediately");
            scheduler.execute(this::sqsCleanup);
        }

        ScheduledFuture future = pendingSQSCleanup.getAndSet(scheduler.schedule(this::sqsCleanup, 60, TimeUnit.SECONDS));
        if (future != null) {
            logger.trace("Previous cleanup was pending and has been cancelled");
            future.cancel(false);
        }
    }

    /**
     * The same message can be queued twice, once as a finished job and once as an old message. Map
     * entries are removed only for job IDs whose delete call succeeded, so a failed deletion keeps
     * its entries for the next run.
     */
    private CompletableFuture<Void> sqsCleanup() {
        logger.trace("Starting sqs cleanup");
        try {
            List<CompletableFuture<Void>> futures = new ArrayList<>();
            Set<String> successfulDelete = Collections.synchronizedSet(new HashSet<>());
            logger.trace("Have {} messages pending deletion", jobIdsForDeletion.size());
            // Remove all messages for normal jobs, which have already finished
            Map<String, AmazonEngineConfig> pendingDeletions;
            synchronized (jobIdsForDeletion) {
                pendingDeletions = new HashMap<>(jobIdsForDeletion);
            }
            for (Map.Entry<String, AmazonEngineConfig> entry : pendingDeletions.entrySet()) {
                String jobId = entry.getKey();
                AmazonEngineConfig config = entry.getValue();
                // The receipt handle comes from the cached message, so a job can only be deleted
                // here once its notification has been received and cached.
                String cachedMessage = receivedMessages.get(jobId);
                if (cachedMessage == null) {
                    continue;
                }
                String receiptHandle = gson.fromJson(cachedMessage, Message.class).receiptHandle();
                logger.debug("Job {} has message with receipt handle {}", jobId, receiptHandle);
                CompletableFuture<Void> deletionPromise = deleteMessageFromSQS(receiptHandle, config);
                // exceptionally rethrows the failure wrapped in a CompletionException, so thenRun
                // is skipped and the job is not marked as deleted.
                futures.add(deletionPromise
                        .exceptionally(err -> {throw new CompletionException("Failed to delete SQS message with handle " + receiptHandle, err);})
                        .thenRun(() -> successfulDelete.add(jobId))
                );
            }

            logger.trace("Checking for very old messages");
            // Remove all old messages that remain
            for (Map.Entry<String, String> entry : receivedMessages.entrySet()) {
                Message msg = gson.fromJson(entry.getValue(), Message.class);
                SNSNotification notif = gson.fromJson(
                        msg.body(),
                        SNSNotification.class
                );
                TextractResponseMessage response = gson.fromJson(
                        notif.Message,
                        TextractResponseMessage.class
                );
                // The SNS notification timestamp decides the age. Any cached message older than 12
                // hours is deleted whether or not anyone marked its job finished, which bounds how
                // long unclaimed notifications remain.
                boolean notifIs12HoursOld = notif.Timestamp.toInstant().isBefore(Instant.now().minus(12, ChronoUnit.HOURS));
                if (notifIs12HoursOld) {
                    logger.trace("Job {} is old and will be deleted", response.JobId);
                    String sqsUrl = msg.messageAttributes().get(SQS_URL_ATTRIBUTE).stringValue();

                    // The queue URL stored during polling is matched against the registered
                    // configs. A deregistered config leaves its old messages in both the cache and
                    // the queue.
                    Optional<AmazonEngineConfig> maybeConfig = findConfigForSQSUrl(sqsUrl);
                    if (!maybeConfig.isPresent()) {
                        logger.error("No SQS client available for url {}. SQS message with id {} will have to be manually deleted.", sqsUrl, msg.messageId());
                        continue;
                    }
                        String receiptHandle = msg.receiptHandle();
                        logger.debug("Job {} has message with receipt handle {}", response.JobId, receiptHandle);
                        CompletableFuture<Void> deletionPromise = deleteMessageFromSQS(receiptHandle, maybeConfig.get());
                        futures.add(deletionPromise
                                .exceptionally(err -> {throw new CompletionException("Failed to delete SQS message with handle " + receiptHandle, err);})
                                .thenRun(() -> successfulDelete.add(response.JobId))
                        );
                }
            }
            // Map entries are pruned only after all deletions settle. When any deletion failed,
            // each future is read again only to log its individual cause.
            return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                    .whenComplete((empty, error) -> {
                        logger.trace("{} jobs were successfully deleted", successfulDelete.size());

                        // Remove the successfully deleted entries from the maps
                        for (String jobId : successfulDelete) {
                            jobIdPromises.remove(jobId);
                            jobIdsForDeletion.remove(jobId);
                            receivedMessages.remove(jobId);
                        }
                        if (error != null) {
                            logger.trace("Error occurred during deletions", error);
                            for (CompletableFuture<Void> future : futures) {
                                try {
                                    future.get();
                                } catch (InterruptedException e) {
                                    logger.error("SQS cleanup request was interrupted externally", e);
                                } catch (ExecutionException | CompletionException e) {
                                    logger.error(e.getMessage(), e.getCause());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Only synchronous failures reach this block, such as a cached entry that cannot be
            // parsed. They are logged and rethrown to the scheduler.
            logger.error("IMPORTANT: Error during SQS cleanup attempt", e);
            throw e;
        }
    }

    /**
     * Converts the SDK's response future into a plain Void future. A null response means the
     * delete failed and the exception is passed on, and the callback runs asynchronously rather
     * than on the SDK's completion thread.
     */
    private CompletableFuture<Void> deleteMessageFromSQS(String receiptHandle, AmazonEngineConfig config) {
        CompletableFuture<Void> cf = new CompletableFuture<>();
        logger.trace("Will be deleting SQS message with receipt handle {} from queue {}", receiptHandle, config.getSqsUrl());

        sqsClients.get(config).deleteMessage(DeleteMessageRequest.builder()
                .queueUrl(config.getSqsUrl())
                .receiptHandle(receiptHandle)
                .build()
        ).whenCompleteAsync((response, exc) -> {
            if (response != null) {
                logger.trace("Receipt handle {} was deleted successfully from Amazon SQS queue with url {}", receiptHandle, config.getSqsUrl());
                cf.complete(null);
            } else {
                logger.error("Error during deletion attempt on the Amazon SQS for queue url {} and receipt handle {}", config.getSqsUrl(), receiptHandle);
                cf.completeExceptionally(exc);
            }
        });
        return cf;
    }

    /**
     * Linear scan over registered configs; the first one whose URL equals the given URL wins.
     */
    private Optional<AmazonEngineConfig> findConfigForSQSUrl(String sqsUrl) {
        for (AmazonEngineConfig config : sqsClients.keySet()) {
            if (config.getSqsUrl().equals(sqsUrl)) {
                logger.trace("Found config object for sqs url {}", sqsUrl);
                return Optional.of(config);
            }
        }
        logger.trace("No config object found for sqs url {}", sqsUrl);
        return Optional.empty();
    }

    /**
     * Textual check only: [\s\S]* spans newlines, so the body matches anywhere it contains "Type"
     * followed by a colon and "Notification", with any whitespace between.
     */
    private static boolean messageIsTextractNotification(String msg) {
        return msg.matches("[\\s\\S]*\"Type\"\\s*:\\s*\"Notification\"[\\s\\S]*");
    }

    private static long exponentialBackoffWait(int retries) {
        // Math.min works on doubles and the result is cast to long afterwards, so the 60-second
        // cap holds even when 2^retries grows very large.
        return (long) Math.min(BASE_POLL_DELAY_SEC + Math.pow(2,retries) + Math.round(Math.random() * 5), MAX_POLL_DELAY_SEC);
    }

    /**
     * Gson fills these fields by name from the SNS envelope, which is why they are capitalised.
     * Message holds the Textract payload as a JSON string that is parsed a second time.
     */
    private static class SNSNotification {
        String Message;
        Date Timestamp;
    }

    /**
     * Textract completion payload: JobId keys every map here, and Status decides whether a job's
     * future completes with true.
     */
    private static class TextractResponseMessage {
        String JobId;
        JobStatus Status;
        String API;
        long Timestamp;
    }

    /**
     * Each user's shutdown decrements the count. Only the last one stops the scheduler, which
     * prevents further scheduled polls and cleanups.
     */
    public void shutdown() {
        logger.trace("Decrementing consumer users count");
        if (consumerUsers.decrementAndGet() <= 0) {
            logger.trace("Shutting down consumer");
            Errors.suppress().wrap(scheduler::shutdown).run();
            synchronized (TextractSQSConsumer.class) {
                if (instance == this) {
                    instance = null;
                }
            }
        }
    }

}
