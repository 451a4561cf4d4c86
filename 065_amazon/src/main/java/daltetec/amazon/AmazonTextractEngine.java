/*
 * Wraps Amazon Textract as both a single-image OCR engine and a document extraction engine, and
 * sends every extraction request through one static throttling queue shared by all instances. A
 * small single-page expense document goes straight to the synchronous AnalyzeExpense call. Any
 * other document is uploaded to S3 and started as one or two asynchronous Textract jobs; the
 * engine then waits for their SQS notices, fetches every result page and deletes the S3 object.
 * Both paths end in getResponseResults, which builds entity data, per-page OCR data and an
 * optional raw JSON response. cancelledTasks and taskJobs hold per-task state so cancelTask can
 * stop queued work and abandon SQS waits. Engines come from Builder, initializeStatic must run
 * before any extraction call, clients are built lazily on first use, and close releases them.
 */
package daltetec.amazon;

import com.google.common.collect.EvictingQueue;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.imagetrust.tc.model.object.RecognitionEngine;
import com.imagetrust.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.OCRProfile;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.concurrent.ConsumedQueue;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.AmazonTextractApi;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.ExtractionException;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.util.Errors;
import daltetec.util.resource.DirResource;
import daltetec.util.resource.Resource;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.core.client.config.ClientAsyncConfiguration;
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration;
import software.amazon.awssdk.core.client.config.SdkAdvancedAsyncClientOption;
import software.amazon.awssdk.core.client.config.SdkClientConfiguration;
import software.amazon.awssdk.core.client.config.SdkClientOption;
import software.amazon.awssdk.core.retry.RetryPolicy;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.sqs.SqsAsyncClient;
import software.amazon.awssdk.services.textract.TextractAsyncClient;
import software.amazon.awssdk.services.textract.TextractClient;
import software.amazon.awssdk.services.textract.model.AnalyzeDocumentResponse;
import software.amazon.awssdk.services.textract.model.AnalyzeExpenseRequest;
import software.amazon.awssdk.services.textract.model.AnalyzeExpenseResponse;
import software.amazon.awssdk.services.textract.model.Block;
import software.amazon.awssdk.services.textract.model.DetectDocumentTextRequest;
import software.amazon.awssdk.services.textract.model.DetectDocumentTextResponse;
import software.amazon.awssdk.services.textract.model.Document;
import software.amazon.awssdk.services.textract.model.DocumentLocation;
import software.amazon.awssdk.services.textract.model.ExpenseDocument;
import software.amazon.awssdk.services.textract.model.GetDocumentAnalysisRequest;
import software.amazon.awssdk.services.textract.model.GetDocumentAnalysisResponse;
import software.amazon.awssdk.services.textract.model.GetDocumentTextDetectionRequest;
import software.amazon.awssdk.services.textract.model.GetDocumentTextDetectionResponse;
import software.amazon.awssdk.services.textract.model.GetExpenseAnalysisRequest;
import software.amazon.awssdk.services.textract.model.GetExpenseAnalysisResponse;
import software.amazon.awssdk.services.textract.model.InvalidParameterException;
import software.amazon.awssdk.services.textract.model.JobStatus;
import software.amazon.awssdk.services.textract.model.NotificationChannel;
import software.amazon.awssdk.services.textract.model.ProvisionedThroughputExceededException;
import software.amazon.awssdk.services.textract.model.S3Object;
import software.amazon.awssdk.services.textract.model.StartDocumentAnalysisRequest;
import software.amazon.awssdk.services.textract.model.StartDocumentAnalysisResponse;
import software.amazon.awssdk.services.textract.model.StartDocumentTextDetectionRequest;
import software.amazon.awssdk.services.textract.model.StartDocumentTextDetectionResponse;
import software.amazon.awssdk.services.textract.model.StartExpenseAnalysisRequest;
import software.amazon.awssdk.services.textract.model.StartExpenseAnalysisResponse;
import software.amazon.awssdk.services.textract.model.TextractException;
import software.amazon.awssdk.services.textract.model.TextractResponse;
import software.amazon.awssdk.services.textract.model.ThrottlingException;
import software.amazon.awssdk.transfer.s3.S3TransferManager;
import software.amazon.awssdk.transfer.s3.model.CompletedFileUpload;
import software.amazon.awssdk.transfer.s3.model.UploadFileRequest;
import software.amazon.awssdk.utils.AttributeMap;

/**
 * Amazon Textract OCR/Intelligence engine.
 */
public class AmazonTextractEngine implements IntelligentExtractionEngine, ExternalOcrEngine {

	/**
	 * The static ConsumedQueue is also given this logger, so its consumer threads log under this
	 * class.
	 */
	private static final Logger logger = LogManager.getLogger(AmazonTextractEngine.class);

	/**
	 * Stores the task ids of tasks that were cancelled. Checked before sending or
	 * waiting on requests for a task.
	 */
	private final EvictingQueue<String> cancelledTasks = EvictingQueue.create(1000);

	/**
	 * Map of a task id to textract job ids associated with the task.
	 */
	private final Map<String, String[]> taskJobs = Collections.synchronizedMap(new HashMap<>());

	/**
	 * AWS client configuration.
	 */
	private AmazonEngineConfig amazonConfig;

	/**
	 * Engine configuration.
	 */
	private ExternalEngineConfig engineConfig;

	/**
	 * The initialization state of the engine.
	 */
	private volatile boolean initialized = false;

	/**
	 * The AWS transfer manager.
	 */
	private S3TransferManager xferMgr;

	/**
	 * S3 Client.
	 */
	private S3AsyncClient s3Client;

	/**
	 * SQS Client.
	 */
	private SqsAsyncClient sqsClient;

	/**
	 * Textract client (sync)
	 */
	private TextractClient textractClientSync;

	/**
	 * Textract client (async)
	 */
	private TextractAsyncClient textractClientAsync;

	/**
	 * Manages this engine's requests and throttles sending them to AWS.
	 */
	private static ConsumedQueue<Runnable> consumedQueue;

	/**
	 * Consumer that handles SQS messages for this engine.
	 */
	private TextractSQSConsumer textractSQSConsumer;

	/**
	 * Private so that engines come only from Builder.build, which sets amazonConfig, engineConfig
	 * and, for extraction engines, the SQS consumer; the methods that read those fields need them
	 * set.
	 */
	private AmazonTextractEngine() {
	}

	/**
	 * Initialize static resources for this class.
	 * 
	 * @param queueConsumerCount         The number of threads that consume the
	 *                                   request queue.
	 */
	static void initializeStatic(int queueConsumerCount) {
		// The queue is created only once per class, and every engine instance shares it. A second
		// call with a different consumer count has no effect until shutdownStatic clears the
		// field. Each consumer thread runs enqueued Runnables directly through Runnable::run.
		if (consumedQueue == null) {
			consumedQueue = new ConsumedQueue<>(queueConsumerCount, Runnable::run, "textract-queue-consumer-%d",
					logger);
		}
	}

	/**
	 * Shutdown static resources for this class.
	 */
	static void shutdownStatic() {
		// Setting the field to null lets a later initializeStatic build a new queue. Until that
		// happens, the send methods' consumedQueue.enqueue calls have no queue to use.
		if (consumedQueue != null) {
			consumedQueue.shutdownNow();
			consumedQueue = null;
		}
	}

	/**
	 * Method to obtain aws client config
	 *
	 * @return client configuration
	 */
	private ClientOverrideConfiguration getClientConfig() {
		// The SDK's own retry count comes from engineConfig.maxRetryCount; startTextractAsync
		// applies the same count again to its own retries of job starts.
		return ClientOverrideConfiguration.builder().retryPolicy(RetryPolicy.builder()
				.numRetries(engineConfig.maxRetryCount).build()).build();
	}

	/**
	 * Retrieves the region for aws client
	 *
	 * @return region
	 */
	private Region getRegion() {
		// Called again by every client builder, so all clients use the region string from the
		// profile.
		return Region.of(amazonConfig.getRegion());
	}

	/**
	 * Retrieves the security credentials for aws client
	 *
	 * @return the credentials provider
	 */
	private StaticCredentialsProvider getCredentialsProvider() {
		// Static credentials made from the profile's access key id and secret key. All clients
		// built by this engine share one provider, so new keys need a new engine.
		return StaticCredentialsProvider.create(AwsBasicCredentials.create(amazonConfig.getAccessKeyId(),
				amazonConfig.getSecretKey()));
	}

	/**
	 * Initialize the synchronous client for this engine.
	 */
	private void initializeSync() {
		// Builds only the synchronous Textract client, which is all getPage,
		// getDocumentTextResponse and authenticate use. It checks the initialized flag but takes
		// no lock. initializeAll later reuses this client instead of building a second one.
		if (!initialized && textractClientSync == null) {
			textractClientSync = TextractClient.builder().region(getRegion())
					.credentialsProvider(getCredentialsProvider())
					.overrideConfiguration(getClientConfig()).build();
			logger.trace("Initialized Textract Sync Client");
		}
	}

	/**
	 * Initializes the engine.
	 */
	private void initializeAll() {
		// Double-checked locking on the volatile initialized flag. The read outside the lock skips
		// locking once setup is done. The read inside the lock stops two threads that both saw
		// false from building the clients twice. The lock is the class object, so engines
		// initialize one at a time even though each has its own clients.
		if (!initialized) {
			synchronized (AmazonTextractEngine.class) {
				if (!initialized) {
					ClientOverrideConfiguration clientConfig;
					Region region;
					ClientAsyncConfiguration asyncConfig;
					StaticCredentialsProvider credsProvider;
					try {
						clientConfig = getClientConfig();
						region = getRegion();
						// FUTURE_COMPLETION_EXECUTOR makes the futures returned by the S3, SQS and
						// async Textract clients complete on engineConfig.ioBoundExecutor.
						asyncConfig = ClientAsyncConfiguration.builder().advancedOption(
								SdkAdvancedAsyncClientOption.FUTURE_COMPLETION_EXECUTOR,
								engineConfig.ioBoundExecutor).build();
						credsProvider = getCredentialsProvider();

						s3Client = S3AsyncClient.builder().asyncConfiguration(asyncConfig)
								.credentialsProvider(credsProvider).region(region).build();

						xferMgr = S3TransferManager.builder().s3Client(s3Client)
								.executor(engineConfig.ioBoundExecutor)
								.build();
						logger.trace("Initialized S3 Transfer Manager");

						sqsClient = SqsAsyncClient.builder().region(region)
								.credentialsProvider(credsProvider).asyncConfiguration(asyncConfig)
								.overrideConfiguration(clientConfig).build();
						logger.trace("Initialized SQS Client");

						// authenticate or getPage may already have built the sync client through
						// initializeSync. Reusing it means the engine holds only one sync client,
						// which close then releases.
						if (textractClientSync == null) {
							textractClientSync = TextractClient.builder().region(region)
									.credentialsProvider(credsProvider).overrideConfiguration(clientConfig)
									.build();
							logger.trace("Initialized Textract Sync Client");
						}

						textractClientAsync = TextractAsyncClient.builder().region(region)
								.credentialsProvider(credsProvider).asyncConfiguration(asyncConfig)
								.overrideConfiguration(clientConfig).build();
						logger.trace("Initialized Textract Async Client");

						// Requires that Builder created textractSQSConsumer, which it does only
						// for intelligent profiles without onlySynchronousOCR. Registration
						// happens before the flag is set, so no caller can wait on jobs before the
						// consumer knows this engine's SQS client.
						textractSQSConsumer.registerSQSClient(amazonConfig, sqsClient);
						// Set last so that another thread never sees initialized as true while a
						// client field is still unset.
						initialized = true;
						logger.info("Amazon Textract Engine initialized success");
					} catch (Exception e) {
						// Closes any clients built before the failure, deregisters and shuts down
						// the SQS consumer, and resets initialized. The original exception is then
						// rethrown unchanged.
						close();

						throw e;
					}
				}
			}
		}
	}

	/**
	 * Checks the profile's credentials with a real DetectDocumentText call that carries an empty
	 * request. An InvalidParameterException means the service got as far as rejecting the empty
	 * document, so it counts as success. Any other TextractException becomes an OcrException that
	 * holds the endpoint, the AWS error code and the message. The endpoint starts as a name built
	 * from the amazon_region parameter and is replaced by the client's resolved endpoint when
	 * reflection can read it.
	 */
	public static void authenticate(OCRProfile profile) throws OcrException {
		// Build the engine from the profile.
		String endpoint = "textract." + profile.getParameter("amazon_region") + ".amazonaws.com";
		// onlySynchronousOCR stops Builder from checking executors and creating an SQS consumer.
		// try-with-resources closes the engine, and with it the sync client, when the check ends.
		try (AmazonTextractEngine engine = new Builder(profile).onlySynchronousOCR()
				.build()) {
			engine.initializeSync();
			// And retrieve the service endpoint for control
			try {
				// Reads clientConfiguration and then its attributes map by reflection, only to
				// report the resolved endpoint URI in the error message. If those fields cannot be
				// found or read, a warning is logged and the endpoint name built from the region
				// stays in use.
				Field field = engine.textractClientSync.getClass().getDeclaredField("clientConfiguration");
				field.setAccessible(true);
				SdkClientConfiguration config = (SdkClientConfiguration) field.get(engine.textractClientSync);
				field = config.getClass().getDeclaredField("attributes");
				field.setAccessible(true);

				AttributeMap attributes = (AttributeMap) field.get(config);

				endpoint = attributes.get(SdkClientOption.ENDPOINT).toString();
			} catch (NoSuchFieldException | IllegalAccessException e) {
				logger.warn("Amazone Textract client field 'endpoint' is no longer present!");
			}
			// The empty request is deliberate: only an InvalidParameterException from it, which
			// the catch below ignores, counts as a passed check.
			engine.textractClientSync.detectDocumentText(DetectDocumentTextRequest.builder().build());
		} catch (TextractException e) {
			if (!(e instanceof InvalidParameterException)) {
				throw new OcrException(String.format(
						"Amazon Textract Engine authentication failure\nService Endpoint: %s\nError Code: %s\nError: %s",
						endpoint, e.awsErrorDetails().errorCode(), e.awsErrorDetails().errorMessage()), e);
			}
		}
	}

	/**
	 * Get amazon response document.
	 * 
	 * @param bbImg Image in bytebuffer.
	 * 
	 * @return Document Text Response of AWS.
	 * @throws OcrException
	 */
	DetectDocumentTextResponse getDocumentTextResponse(ByteBuffer bbImg) throws OcrException {
		logger.debug("Amazon multi-OCR starting");
		try {
			logger.debug(String.format("Amazon multi-OCR Engine doOCR called with region=%s", amazonConfig.getRegion()));

			// Only the sync client is needed, so plain OCR does not build the async clients or the
			// S3 transfer manager and does not register with SQS.
			initializeSync();

			// prepare amazon document text request
			DetectDocumentTextRequest request = DetectDocumentTextRequest.builder().document(
					Document.builder().bytes(SdkBytes.fromByteBuffer(bbImg)).build()).build();

			// send request to amazon to process document and return response
			logger.debug("Sending recognition request to Textract");
			// A blocking call on the caller's thread; the whole image goes in the request body,
			// not through S3.
			DetectDocumentTextResponse result = textractClientSync.detectDocumentText(request);
			logger.debug("Recognition request successful");
			return result;
		} catch (Exception e) {
			// The same exception is rethrown after logging. Nothing in the try block throws a
			// checked exception, so callers see the SDK's runtime exceptions, not OcrException.
			String msg = String.format("Amazon Textract multi-OCR error -> %s", e.getMessage());
			logger.error(msg, e);
			throw e;
		}
	}

	/**
	 * Upload a file to s3 for processing.
	 * 
	 * @param taskId      Name of object tagged in s3.
	 * @param documentRes The document to upload.
	 * @return Future completing on s3 upload success or erroring.
	 */
	private CompletableFuture<CompletedFileUpload> uploadResource(String taskId, Resource documentRes) {
		logger.trace("Getting ready to upload document {}", documentRes.getName());
		/*
		 * Set the 'contentMD5' property on the upload request.
		 */
		File docFile = documentRes.getAsFile();
		// The S3 key is the task id. The start methods and cleanupS3 use the same name, so each
		// task maps to one object, and a second upload under the same id replaces the first. The
		// MD5 of the whole file is computed before the upload starts and sent Base64-encoded as
		// Content-MD5, so S3 can reject a body that does not match.
		PutObjectRequest putRequest = PutObjectRequest.builder().bucket(amazonConfig.getBucket())
				.contentLength(documentRes.length()).key(taskId)
				.contentMD5(Base64.getEncoder().encodeToString(MD5Checksum.createChecksum(docFile))).build();

		// Returns as soon as the transfer starts; the future completes when the upload has
		// finished or failed.
		CompletableFuture<CompletedFileUpload> cf = xferMgr.uploadFile(UploadFileRequest.builder()
				.putObjectRequest(putRequest).source(docFile).build()).completionFuture();
		logger.trace("Started uploading document {} to bucket {}", documentRes.getName(), amazonConfig.getBucket());
		return cf;
	}

	/**
	 * Start a text detection request in Amazon.
	 * 
	 * @param taskId         Our id for this task for Amazon
	 * @param resourceName   Amazon s3 object name
	 * 
	 * @return Future of detection result
	 */
	private CompletableFuture<StartDocumentTextDetectionResponse> startDocumentTextDetection(String taskId,
			String resourceName) {
		// Completion notices for the job go to the SNS topic named in the config, sent under the
		// configured role. The job tag prefix tells this task's text jobs apart from its analysis
		// and expense jobs.
		logger.trace("Starting document text detection (taskId={},s3ObjectName={})", taskId, resourceName);
		/*
		 * Amazon will let us decide how to handle notifications, in our case, we'll let
		 * them go to SNS.
		 */
		NotificationChannel channel = NotificationChannel.builder().snsTopicArn(amazonConfig.getSnsTopicArn())
				.roleArn(amazonConfig.getRoleArn()).build();
		/*
		 * Start our amazon document request.
		 */
		StartDocumentTextDetectionRequest req = StartDocumentTextDetectionRequest.builder()
				.documentLocation(DocumentLocation.builder()
						.s3Object(S3Object.builder().bucket(amazonConfig.getBucket())
								.name(resourceName).build())
						.build())
				.jobTag("TextDetection-" + taskId).notificationChannel(channel).build();

		// The future completes once Textract has accepted the job and returned its id, long before
		// detection ends.
		return textractClientAsync.startDocumentTextDetection(req);
	}

	/**
	 * Start a document analysis request in Amazon.
	 * 
	 * @param taskId         Our id for this task for Amazon
	 * @param resourceName   Amazon s3 object name
	 * 
	 * @return Future of analysis result
	 */
	private CompletableFuture<StartDocumentAnalysisResponse> startDocumentAnalysis(String taskId, String resourceName) {
		// Works like text detection, but also passes the profile's feature types, which Textract
		// requires for document analysis.
		logger.trace("Starting document analysis (taskId={},s3ObjectName={})", taskId, resourceName);
		/*
		 * Amazon will let us decide how to handle notifications, in our case, we'll let
		 * them go to sns
		 */
		NotificationChannel channel = NotificationChannel.builder().snsTopicArn(amazonConfig.getSnsTopicArn())
				.roleArn(amazonConfig.getRoleArn()).build();

		/*
		 * Start our amazon document request
		 */
		StartDocumentAnalysisRequest req = StartDocumentAnalysisRequest.builder().featureTypes(amazonConfig.getFeatures())
				.documentLocation(DocumentLocation.builder()
						.s3Object(S3Object.builder().bucket(amazonConfig.getBucket())
								.name(resourceName).build())
						.build())
				.jobTag("Analysis-" + taskId).notificationChannel(channel).build();

		return textractClientAsync.startDocumentAnalysis(req);
	}

	/**
	 * Start an expense document analysis request in Amazon.
	 * 
	 * @param taskId         The task id that is associated with this expense analysis.
	 * @param resourceName   Amazon s3 object name.
	 * 
	 * @return Future of expense result.
	 */
	private CompletableFuture<StartExpenseAnalysisResponse> startExpenseAnalysis(String taskId, String resourceName) {
		logger.trace("Starting expense analysis (taskId={},s3ObjectName={})", taskId, resourceName);
		/*
		 * Amazon will let us decide how to handle notifications, we're choosing to let
		 * messages go to sns, we have to specify topic and role arns.
		 */
		NotificationChannel channel = NotificationChannel.builder().snsTopicArn(amazonConfig.getSnsTopicArn())
				.roleArn(amazonConfig.getRoleArn()).build();

		/*
		 * Start our amazon document analysis request.
		 */
		StartExpenseAnalysisRequest req = StartExpenseAnalysisRequest.builder()
				.documentLocation(DocumentLocation.builder()
						.s3Object(S3Object.builder().bucket(amazonConfig.getBucket())
								.name(resourceName).build())
						.build())
				.jobTag("Expense-" + taskId).notificationChannel(channel).build();

		// No feature types are set here, because expense analysis takes none.
		return textractClientAsync.startExpenseAnalysis(req);
	}

	/**
	 * Start an asynchronous analysis request to Amazon Textract.
	 * 
	 * @param taskId             The id of the task. This id will be tagged with the
	 *                           request.
	 * @param api                The textract api to use.
	 * @param resultCFReference  Future completed with the job id of the request.
	 */
	private void startTextractAsync(String taskId, AmazonTextractApi api, CompletableFuture<String> resultCFReference) {
		/*
		 * This request is subject to throttling. If we get an exception regarding this,
		 * we need to retry.
		 */
		Holder<Integer> remainingRetries = new Holder<>(engineConfig.maxRetryCount);
		// The holder lets the lambda reschedule itself, since a lambda cannot refer to its own
		// variable while it is being defined. It is filled just before the first run, so it is
		// never empty when a retry is scheduled.
		Holder<Runnable> retriableHolder = new Holder<>();
		/*
		 * This runnable is the segment we want to try and make our amazon request,
		 * retry later if necessary.
		 */
		Runnable retriableSegment = () -> {
			/*
			 * If our task is cancelled, exit.
			 */
			if (cancelledTasks.contains(taskId)) {
				// On the first run this propagates to the caller of startTextractAsync. On a
				// rescheduled run it is thrown inside the scheduled task.
				throw new CancellationException();
			}
			/*
			 * This future will be completed with the job id of our textract request.
			 */
			CompletableFuture<String> cfIn;
			// Textract is given the task id as the S3 object name, matching the key that
			// uploadResource used.
			if (api == AmazonTextractApi.ANALYSIS) {
				/*
				 * If we're making a document analysis request, we make an async call which
				 * returns the job id we can use for later retrieval of analysis.
				 */
				cfIn = startDocumentAnalysis(taskId, taskId)
						.thenApplyAsync(StartDocumentAnalysisResponse::jobId);
			} else if (api == AmazonTextractApi.TEXT) {
				/*
				 * If we are making a text detection request, we simply start the document
				 * detection and pull the job id from the async response.
				 */
				cfIn = startDocumentTextDetection(taskId, taskId)
						.thenApplyAsync(StartDocumentTextDetectionResponse::jobId);
			} else if (api == AmazonTextractApi.EXPENSE) {
				/*
				 * If we are making an expense detection request, start the expense
				 * detection and pull the job id from the async response.
				 */
				cfIn = startExpenseAnalysis(taskId, taskId).thenApplyAsync(StartExpenseAnalysisResponse::jobId);
			} else {
				// An unsupported api completes the future exceptionally instead of throwing, so
				// the error reaches resultCFReference by the same path as a failed start.
				cfIn = new CompletableFuture<>();
				cfIn.completeExceptionally(new IllegalArgumentException(
						String.format("Textract API value %s is unsupported", amazonConfig.getApi().name())));
			}
			// This outcome handler runs on the default asynchronous executor. A retry happens only
			// when err is one of the two throttling exception types and retries remain. Each retry
			// uses up one of engineConfig.maxRetryCount. With maxRetryCount 2, at most three
			// attempts are made in all; any other error completes resultCFReference exceptionally
			// at once.
			cfIn.whenCompleteAsync((res, err) -> {
				/*
				 * We were able to successfully submit our amazon request, complete our future
				 * with the response.
				 */
				if (res != null) {
					// A non-null job id means Textract accepted the job, not that the job is done.
					resultCFReference.complete(res);
				} /*
					 * Detect whether we still have some retries left, or if the error is not due
					 * to throttling.
					 */
				else if (remainingRetries.get() > 0) {
					/*
					 * Since our error is retry-able, we will redo this request, if we can.
					 */
					Throwable cause = err instanceof CompletionException && err.getCause() != null ? err.getCause() : err;
					if (cause instanceof ProvisionedThroughputExceededException ||
							cause instanceof ThrottlingException) {

						remainingRetries.set(remainingRetries.get() -1);
						// Each retry waits a fixed 10 seconds. Because schedule is called,
						// ioBoundExecutor must be a scheduling executor.
						engineConfig.ioBoundExecutor.schedule(retriableHolder.get(), 10L, TimeUnit.SECONDS);
					} else {
						/*
						 * The error is not throttle related, so our request was just a failure.
						 */
						resultCFReference.completeExceptionally(err);
					}
				} else {
					/*
					 * This is our terminal state, we aren't able to send after maximum retries.
					 */
					resultCFReference.completeExceptionally(err);
				}
			});
		};
		/*
		 * Keep our retriable segment memoized, we might get some use out of it.
		 */
		retriableHolder.set(retriableSegment);
		/*
		 * We immediately run the retriable segment, only if our task isn't cancelled.
		 */
		retriableSegment.run();
	}

	/**
	 * Waits for a set of textract jobs to finish using the SQS consumer.
	 * 
	 * @param jobIds all textract jobs to await
	 * @param taskId the task these requests are for
	 */
	private Optional<CompletableFuture<Void>> waitForSQSMessages(String[] jobIds, String taskId) {
		// Holding the cancelledTasks lock makes the cancelled check and the registration of the
		// waits one step with respect to cancelTask, which takes the same lock. cancelTask
		// therefore cannot run between the check and the registration.
		synchronized (cancelledTasks) {
			/*
			 * Check if the task was cancelled.
			 */
			if (cancelledTasks.contains(taskId)) {
				// An empty result means the task was cancelled; callers treat it as a
				// cancellation, not an error.
				return Optional.empty();
			}
			logger.debug("Task {} await for SQS message for job ids {} ", taskId, Arrays.toString(jobIds));
			/*
			 * Wait on and retrieve the sqs message response.
			 */
			CompletableFuture<Void> sqsCF = CompletableFuture.completedFuture(null);
			// Chains one wait per job id, so the combined future completes only when every job's
			// SQS message has arrived and fails if any wait fails. The values are discarded. For
			// ids a and b the result is wait(b) combined with (wait(a) combined with an already
			// completed future).
			for (String jobId : jobIds) {
				sqsCF = textractSQSConsumer.waitForJobResponse(jobId).thenCombine(sqsCF,
						(success, err) -> null);
			}
			return Optional.of(sqsCF);
		}
	}

	/**
	 * Delete an s3 object.
	 * 
	 * @param objectName Name of object to delete.
	 */
	private void cleanupS3(String objectName) {
		logger.info("Starting cleanup for analysis for task {}", objectName);
		try {
			// The async delete is started but not awaited, so this method returns at once. The
			// trace message is written once the delete has succeeded.
			s3Client.deleteObject(
					DeleteObjectRequest.builder().bucket(amazonConfig.getBucket()).key(objectName).build())
					.whenComplete((resp, err) -> {
						if (err != null) {
							logger.error("Failed to cleanup object {} from S3 {} bucket! Must cleanup manually!",
									objectName, amazonConfig.getBucket());
							logger.error("Cleanup error: ", err);
						} else {
							logger.trace("{} was deleted from bucket {}", objectName, amazonConfig.getBucket());
						}
					});
		} catch (Exception e) {
			logger.error("Failed to cleanup object {} from S3 {} bucket! Must cleanup manually!", objectName,
					amazonConfig.getBucket());
			logger.error("Cleanup error: ", e);
		}
	}

	/**
	 * Get an asynchronous result from amazon.
	 * 
	 * @param jobId The job id that is immediately available from amazon.
	 * @param api The API used for the request.
	 * @return The result future.
	 */
	private CompletableFuture<? extends TextractResponse> getAsyncResult(String jobId, AmazonTextractApi api) {
		// Sends each api to its paginated fetcher, whose future completes with all pages merged.
		// The default branch is reached only for api values other than these three.
		switch (api) {
		case ANALYSIS:
			return getDocumentAnalysisResult(jobId);
		case TEXT:
			return getDocumentTextDetectionResult(jobId);
		case EXPENSE:
			return getExpenseAnalysisResult(jobId);
		default:
			CompletableFuture<GetDocumentTextDetectionResponse> cf = new CompletableFuture<>();
			cf.completeExceptionally(new IllegalArgumentException(
					String.format("Unsupported Textract API %s", amazonConfig.getApi().name())));
			return cf;
		}
	}

	/**
	 * Get multiple asynchronous result from amazon.
	 * 
	 * @param jobIds multiple job ids retrieved from the amazon response
	 * @return The result future with both the analyze and text response
	 */
	private CompletableFuture<Pair<TextractResponse, GetDocumentTextDetectionResponse>> getAsyncResultWithOptionalText(
            String[] jobIds) {
		// Init result future
		CompletableFuture<Pair<TextractResponse, GetDocumentTextDetectionResponse>> result;

		// Currently only one or two job ids are supported
		if (jobIds.length == 1) {
			// OCR data and entity analysis are in the single response (standard OCR or expense documents without OCR included)
			result = getAsyncResult(jobIds[0], amazonConfig.getApi())
					.thenApply((response) -> new Pair<>(response, null));
		} else if (jobIds.length == 2) {
			/*  First job id is the entity analysis response and the second job id is the text response.
			 *  These async requests are done in parallel, and can be combined when the future completes.
			 */
			result = getAsyncResult(jobIds[0], amazonConfig.getApi())
					.thenCombineAsync(getAsyncResult(jobIds[1], AmazonTextractApi.TEXT), (response, textResponse) ->
							new Pair<>(response, (GetDocumentTextDetectionResponse) textResponse));
		} else {
			// Currently unsupported
			result = new CompletableFuture<>();
			// Any other number of ids, for example three from a stored string that contains two
			// pipes, fails the returned future instead of throwing.
			result.completeExceptionally(new IllegalStateException(String.format(
					"Only 1 or 2 job ids are supported per document analysis jobIds=%d", jobIds.length)));
		}
		// In the two-id case both fetches start at once and run in parallel. The first element of
		// the pair is always the api response; the second is the text response, or null when there
		// is one id.
		return result;
	}

	/**
	 * Get an asynchronous text detection result.
	 * 
	 * @param jobId The id of our document text detection job.
	 * 
	 * @return Future that will complete when the entire response is available.
	 */
	private CompletableFuture<GetDocumentTextDetectionResponse> getDocumentTextDetectionResult(String jobId) {
		logger.trace("Getting ready to retrieve text detection results for job id {}", jobId);
		logger.trace("Fetching results...");
		/*
		 * Construct a self-referring lambda that can call itself recursively to derive
		 * a completed result.
		 */
		CompletableFuture<GetDocumentTextDetectionResponse> cf = new CompletableFuture<>();
		// A raw BiConsumer holder lets the lambda call itself for the next page. It is set before
		// the first request is issued, so ref.get() always returns the lambda inside the callback.
		Holder<BiConsumer> ref = new Holder<>();
		BiConsumer<GetDocumentTextDetectionResponse, String> paginatedRequest = (fullResponse, paginationToken) -> {
			/*
			 * Pass the pagination token, if any, to fetch the next page of results.
			 */
			GetDocumentTextDetectionRequest.Builder builder = GetDocumentTextDetectionRequest.builder()
					.jobId(jobId);
			// A null or empty token means the first page is requested.
			if (!StringUtils.nullOrEmpty(paginationToken)) {
				builder = builder.nextToken(paginationToken);
			}
			/*
			 * Async get of our texract document text detection request.
			 */
			textractClientAsync.getDocumentTextDetection(builder.build()).thenAcceptAsync(response -> {
				try {
					/*
					 * See if this is the first response, in which case, we don't need to alter our
					 * output.
					 */
					GetDocumentTextDetectionResponse combinedResponse;
					if (fullResponse == null) {
						combinedResponse = response;
					} else {
						/*
						 * We have a previous response that we need to """merge""" to make sure our
						 * final output is ALL of the results from our responses.
						 */
						List<Block> combinedBlocks = new ArrayList<>();
						// The first page's response fields are kept and only the block list is
						// replaced, with each new page's blocks appended in arrival order.
						// Example: pages of 1000 and 400 blocks give one response holding 1400
						// blocks.
						combinedBlocks.addAll(fullResponse.blocks());
						combinedBlocks.addAll(response.blocks());
						combinedResponse = fullResponse.toBuilder().blocks(combinedBlocks).build();
					}
					/*
					 * If the response has no next token, then we're finished, complete our future
					 * with the entire response. If we do have another token, then this result is
					 * partial and we must call this lambda again with our partial results.
					 */
					if (StringUtils.nullOrEmpty(response.nextToken())) {
						// cf completes only once, after the last page, so callers never see a
						// partial block list.
						cf.complete(combinedResponse);
					} else {
						// The next page is requested from a new task on ioBoundExecutor, so pages
						// are fetched one after another and the call stack does not grow with the
						// page count.
						engineConfig.ioBoundExecutor
								.execute(() -> ref.get().accept(combinedResponse, response.nextToken()));
					}
				} catch (Exception e) {
					// Failures while merging are caught so they reach cf instead of being lost in
					// the executor.
					logger.error("Exception during Document Text Detection response retrieval", e);
					cf.completeExceptionally(e);
				}
				/*
				 * Process the response on the CPU-bound executor.
				 */
			}, engineConfig.cpuBoundExecutor).exceptionally(throwable -> {
				// Covers a failed service call for any page; it fails the whole result instead of
				// leaving cf waiting for pages that will never arrive.
				cf.completeExceptionally(throwable);
				return null;
			});
		};
		/*
		 * Set the memoization on our lambda to self-reference.
		 */
		ref.set(paginatedRequest);
		/*
		 * Kick off our first request.
		 */
		engineConfig.ioBoundExecutor.execute(() -> {
			// The first call runs on ioBoundExecutor, so this method returns its future without
			// waiting on the network.
			paginatedRequest.accept(null, null);
		});
		return cf;
	}

	/**
	 * Get an asynchronous document analysis result.
	 * 
	 * @param jobId The id of our document analysis job.
	 * 
	 * @return Future that will complete when the entire response is available.
	 */
	private CompletableFuture<GetDocumentAnalysisResponse> getDocumentAnalysisResult(String jobId) {
		logger.trace("Getting ready to retrieve analysis results for job id {}", jobId);
		logger.trace("Fetching results...");
		/*
		 * Construct a self-referring lambda that can call itself recursively to derive
		 * a completed result.
		 */
		CompletableFuture<GetDocumentAnalysisResponse> cf = new CompletableFuture<>();
		Holder<BiConsumer> ref = new Holder<>();
		BiConsumer<GetDocumentAnalysisResponse, String> paginatedRequest = (fullResponse, paginationToken) -> {
			/*
			 * Pass the pagination token, if any, to fetch the next page of results.
			 */
			GetDocumentAnalysisRequest.Builder builder = GetDocumentAnalysisRequest.builder().jobId(jobId);
			if (!StringUtils.nullOrEmpty(paginationToken)) {
				// Pagination, merging and completion work exactly as in
				// getDocumentTextDetectionResult; only the request and response types differ.
				builder = builder.nextToken(paginationToken);
			}
			/*
			 * Async get of our texract document analysis request.
			 */
			textractClientAsync.getDocumentAnalysis(builder.build()).thenAcceptAsync(response -> {
				try {
					/*
					 * See if this is the first response, in which case, we don't need to alter our
					 * output.
					 */
					GetDocumentAnalysisResponse combinedResponse;
					if (fullResponse == null) {
						combinedResponse = response;
					} else {
						/*
						 * We have a previous response that we need to """merge""" to make sure our
						 * final output is ALL of the results from our responses.
						 */
						List<Block> combinedBlocks = new ArrayList<>();
						combinedBlocks.addAll(fullResponse.blocks());
						combinedBlocks.addAll(response.blocks());
						combinedResponse = fullResponse.toBuilder().blocks(combinedBlocks).build();
					}
					/*
					 * If the response has no next token, then we're finished, complete our future
					 * with the entire response. If we do have another token, then this result is
					 * partial and we must call this lambda again with our partial results.
					 */
					if (StringUtils.nullOrEmpty(response.nextToken())) {
						cf.complete(combinedResponse);
					} else {
						engineConfig.ioBoundExecutor
								.execute(() -> ref.get().accept(combinedResponse, response.nextToken()));
					}
				} catch (Exception e) {
					logger.error("Exception during Document Analysis response retrieval", e);
					cf.completeExceptionally(e);
				}
				/*
				 * Process the response on the CPU-bound executor.
				 */
			}, engineConfig.cpuBoundExecutor).exceptionally(throwable -> {
				cf.completeExceptionally(throwable);
				return null;
			});
		};
		/*
		 * Set the memoization on our lambda to self-reference.
		 */
		ref.set(paginatedRequest);
		/*
		 * Kick off our first request.
		 */
		engineConfig.ioBoundExecutor.execute(() -> {
			paginatedRequest.accept(null, null);
		});
		return cf;
	}

	/**
	 * Get an asynchronous expense analysis result.
	 * 
	 * @param jobId The id of our expense analysis job.
	 * 
	 * @return Future that will complete when the entire response is available.
	 */
	private CompletableFuture<GetExpenseAnalysisResponse> getExpenseAnalysisResult(String jobId) {
		logger.trace("Getting ready to retrieve expense results for job id {}", jobId);
		logger.trace("Fetching results...");
		/*
		 * Construct a self-referring lambda that can call itself recursively to derive
		 * a completed result.
		 */
		CompletableFuture<GetExpenseAnalysisResponse> cf = new CompletableFuture<>();
		Holder<BiConsumer> ref = new Holder<>();
		BiConsumer<GetExpenseAnalysisResponse, String> paginatedRequest = (fullResponse, paginationToken) -> {
			/*
			 * Pass the pagination token, if any, to fetch the next page of results.
			 */
			GetExpenseAnalysisRequest.Builder builder = GetExpenseAnalysisRequest.builder().jobId(jobId);
			if (!StringUtils.nullOrEmpty(paginationToken)) {
				builder = builder.nextToken(paginationToken);
			}
			/*
			 * Async get of our texract expense analysis request.
			 */
			textractClientAsync.getExpenseAnalysis(builder.build()).thenAcceptAsync(response -> {
				try {
					/*
					 * See if this is the first response, in which case, we don't need to alter our
					 * output.
					 */
					GetExpenseAnalysisResponse combinedResponse;
					if (fullResponse == null) {
						combinedResponse = response;
					} else {
						/*
						 * We have a previous response that we need to """merge""" to make sure our
						 * final output is ALL of the results from our responses.
						 */
						List<ExpenseDocument> combinedBlocks = new ArrayList<>();
						// Expense pages carry expense documents instead of blocks, so those lists
						// are the ones appended, in page order.
						combinedBlocks.addAll(fullResponse.expenseDocuments());
						combinedBlocks.addAll(response.expenseDocuments());
						combinedResponse = fullResponse.toBuilder().expenseDocuments(combinedBlocks).build();
					}
					/*
					 * If the response has no next token, then we're finished, complete our future
					 * with the entire response. If we do have another token, then this result is
					 * partial and we must call this lambda again with our partial results.
					 */
					if (StringUtils.nullOrEmpty(response.nextToken())) {
						cf.complete(combinedResponse);
					} else {
						// Each further page is fetched from a new ioBoundExecutor task, the same
						// as for the other two result types.
						engineConfig.ioBoundExecutor
								.execute(() -> ref.get().accept(combinedResponse, response.nextToken()));
					}
				} catch (Exception e) {
					logger.error("Exception during Expense Analysis response retrieval", e);
					cf.completeExceptionally(e);
				}
				/*
				 * Process the response on the CPU-bound executor.
				 */
			}, engineConfig.cpuBoundExecutor).exceptionally(throwable -> {
				cf.completeExceptionally(throwable);
				return null;
			});
		};
		/*
		 * Set the memoization on our lambda to self-reference.
		 */
		ref.set(paginatedRequest);
		/*
		 * Kick off our first request.
		 */
		engineConfig.ioBoundExecutor.execute(() -> {
			paginatedRequest.accept(null, null);
		});
		return cf;
	}

	/**
	 * Send a document for synchronous expense analysis, and optionally text
	 * detection.
	 * 
	 * @param taskId      The task id of this request.
	 * @param documentRes The document to analyze.
	 * @return Future of the expense response and the optional text response.
	 */
	CompletableFuture<Pair<AnalyzeExpenseResponse, DetectDocumentTextResponse>> analyzeExpenseSync(
            String taskId, Resource documentRes) {
		// Runs full initialization, including the S3 and SQS clients, even though this path only
		// calls the sync Textract client.
		initializeAll();
		logger.debug("Sending document for expense analysis sync");
		CompletableFuture<Pair<AnalyzeExpenseResponse, DetectDocumentTextResponse>> cf = new CompletableFuture<>();
		// The queued runnable only checks for cancellation and then hands the blocking calls to
		// ioBoundExecutor, so the queue consumer thread is free again right after dispatch.
		consumedQueue.enqueue(() -> {
			if (cancelledTasks.contains(taskId)) {
				logger.debug("Task {} is cancelled, will not send for analysis", taskId);
				// cancel(true) completes cf with a CancellationException, which every stage
				// chained on cf then receives as its failure.
				cf.cancel(true);
				return;
			}
			engineConfig.ioBoundExecutor.execute(() -> {
				// The stream is read once into SdkBytes, and the same Document is reused for the
				// optional text request, so the file is opened only once.
				try (InputStream is = documentRes.getInputStream()) {
					Document document = Document.builder().bytes(SdkBytes.fromInputStream(is)).build();
					AnalyzeExpenseRequest request = AnalyzeExpenseRequest.builder().document(document)
							.build();
					// Both calls block this executor thread. The text request is sent only after
					// the expense call succeeds, and a failure in either one fails cf with that
					// exception.
					AnalyzeExpenseResponse expenseResponse = textractClientSync.analyzeExpense(request);
					Pair<AnalyzeExpenseResponse, DetectDocumentTextResponse> response =
							new Pair<>(expenseResponse, null);
					if (engineConfig.includeOCRData) {
						DetectDocumentTextRequest textRequest = DetectDocumentTextRequest.builder()
								.document(document).build();
						DetectDocumentTextResponse textResponse =
								textractClientSync.detectDocumentText(textRequest);
						response = new Pair<>(response.getA(), textResponse);
					}
					cf.complete(response);
				} catch (Exception e) {
					cf.completeExceptionally(e);
				}
			});
		});
		return cf;
	}

	/**
	 * Send a file to amazon for processing detection and text results.
	 * 
	 * @param documentName             Unique identifier for this document.
	 * @param documentRes              The document to send.
	 * @param jobIdsRef A reference holding the job ids associated with this request for
	 *                  cancellation.
	 * @return Document Text Response of AWS with entity and optionally OCR data.
	 */
	CompletableFuture<Pair<TextractResponse, GetDocumentTextDetectionResponse>> sendDocumentAsync(String documentName,
			Resource documentRes, CompletableFuture<String> jobIdsRef) {
		initializeAll();
		logger.debug("Sending document for asynchronous analysis");
		CompletableFuture<Pair<TextractResponse, GetDocumentTextDetectionResponse>> cf = new CompletableFuture<>();
		// documentName serves as the task id, the S3 key, the job tag suffix and the cancellation
		// key throughout this method.
		consumedQueue.enqueue(() -> {
			if (cancelledTasks.contains(documentName)) {
				logger.debug("Task {} is cancelled, will not send for analysis", documentName);
				cf.cancel(true);
				return;
			}
			try {
				/*
				 * Upload a file to s3
				 */
				CompletableFuture<Void> innerCF = uploadResource(documentName, documentRes).thenComposeAsync(u -> {
					/*
					 * Abort the request at this point if we've cancelled our task
					 */
					if (cancelledTasks.contains(documentName)) {
						// cf is cancelled before anything is sent to Textract; later attempts to
						// complete an already cancelled cf have no effect.
						cf.cancel(true);
						return null;
					} else {
						/*
						 * Upon successful upload to s3, send a request to textract for processing.
						 */
						CompletableFuture<String> analysisCF = new CompletableFuture<>();
						// The job id arrives in analysisCF; startTextractAsync does its own
						// retries when a start is throttled.
						startTextractAsync(documentName, amazonConfig.getApi(), analysisCF);
						/*
						 * Make one more textract analysis request in parallel for OCR/text data,
						 * only need if this is an expense request and we want the OCR data.
						 */
						if (amazonConfig.getApi() == AmazonTextractApi.EXPENSE && engineConfig.includeOCRData) {
							// For expense jobs that also want OCR, a second text detection job on
							// the same S3 object runs in parallel. The ids are joined as
							// analysisId|ocrId, analysis first, and getAsyncResultWithOptionalText
							// relies on that order.
							CompletableFuture<String> ocrCF = new CompletableFuture<>();
							startTextractAsync(documentName, AmazonTextractApi.TEXT, ocrCF);
							analysisCF = analysisCF.thenCombineAsync(ocrCF,
									(analysisJobId, ocrJobId) -> combineJobIds(analysisJobId, ocrJobId));
						}
						/*
						 * Return the job id of our textract request to be waited upon.
						 */
						return analysisCF;
					}
				}, engineConfig.ioBoundExecutor).thenComposeAsync(jobIdsCombined -> {
					// Publishing the pipe-joined ids lets the caller keep them and later pass the
					// same string to reattachToExistingRequest.
					jobIdsRef.complete(jobIdsCombined);
					String[] jobIds = splitJobIds(jobIdsCombined);
					// Recorded before the waits begin, so cancelTask can find these job ids and
					// cancel their SQS waits.
					taskJobs.put(documentName, jobIds);
					/*
					 * Using the SQS consumer, wait on the job id, really no need for asynchronous
					 * polling here since we have SQS available.
					 */
					return waitForSQSMessages(jobIds, documentName).orElseGet(() -> {
						// An empty Optional means the task was cancelled after the jobs were
						// started, so cf is cancelled.
						cf.cancel(true);
						return null;
					});
				});
				/*
				 * Cleanup the s3 object when we are finished no matter what. IO-performing task
				 * here so run it with the IO-bound executor.
				 */
				innerCF.whenCompleteAsync((a, b) -> cleanupS3(documentName), engineConfig.ioBoundExecutor);
				/*
				 * Block thread to wait for completion.
				 */
				innerCF.get();
				// The queue consumer thread that runs this runnable has stayed blocked in
				// innerCF.get through the upload, the job start and every SQS notice, so
				// long-running jobs hold queue consumer threads. S3 cleanup was scheduled on
				// innerCF and runs whether the wait succeeded or not.
				if (!cf.isCancelled()) {

					/*
					 * Retrieve amazon async result and complete our future with the
					 * response/results.
					 */
					/*
					 * We may be waiting for two responses here, the results should be in order
					 */
					String[] jobIds = splitJobIds(jobIdsRef.get());
					// jobIdsRef is already complete here, so get returns at once. cf is completed
					// before the jobs are marked finished with the SQS consumer; the marking runs
					// on the default asynchronous executor.
					getAsyncResultWithOptionalText(jobIds).thenAcceptAsync(pair -> {
						/*
						 * Once we have the results for the jobs, mark them finished for SQS
						 */
						cf.complete(pair);
						for (String jobId : jobIds) {
							textractSQSConsumer.markJobFinished(jobId, amazonConfig);
						}
					}).exceptionally(err -> {
						cf.completeExceptionally(err);
						return null;
					});
				}
			} catch (Exception e) {
				// The ExecutionException from innerCF.get is unwrapped, so callers see the
				// underlying upload, Textract or SQS error instead of the wrapper.
				cf.completeExceptionally(e instanceof ExecutionException ? e.getCause() : e);
			}
		});

		return cf;
	}

	@Override
	public CompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId,
                                                                                      Resource documentRes, List<RenditionInfo> pageRendInfos, DirResource resultsDir) {
		// Passes a future that nobody reads, for callers that will not need the job ids to
		// reattach later.
		return extractEntitiesForDocument(taskId, documentRes, pageRendInfos, resultsDir,
				new CompletableFuture<>());
	}

	@Override
	public CompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId,
                                                                                      Resource documentRes, List<RenditionInfo> pageRendInfos, DirResource resultsDir,
			CompletableFuture<String> jobIdsRef) {
		/*
		 * Whether we're sending async or sync analysis depends on the api chosen from
		 * the profile.
		 */
		CompletableFuture<IntelligentExtractionResults> cf = new CompletableFuture<>();
		// The sync path is chosen only for one page, the EXPENSE api and a file shorter than
		// 10485759 bytes. Anything else, including a one-page TEXT or ANALYSIS request, goes
		// through S3 and async jobs. jobIdsRef is never completed on the sync path.
		try {
			/*
			 * If the profile only wants expense data and the exported result is only one
			 * small page, we can send this document synchronously
			 */
			if (pageRendInfos.size() == 1 && amazonConfig.getApi() == AmazonTextractApi.EXPENSE
					&& documentRes.length() < 10485759L) {
				// Results are converted on cpuBoundExecutor, and errors from the request or from
				// the conversion both end up in cf.
				analyzeExpenseSync(taskId, documentRes).thenAcceptAsync(responsePair -> {
					try {
						cf.complete(getResponseResults(responsePair, resultsDir, pageRendInfos));
					} catch (Exception e1) {
						cf.completeExceptionally(e1);
					}
					/*
					 * Process the response on the CPU-bound executor.
					 */
				}, engineConfig.cpuBoundExecutor).exceptionally(err -> {
					cf.completeExceptionally(err);
					return null;
				});
			} else {
				/*
				 * This will complete once we have received a response from amazon on our
				 * document.
				 */
				sendDocumentAsync(taskId, documentRes, jobIdsRef).thenAcceptAsync(responsePair -> {
					try {
						cf.complete(getResponseResults(responsePair, resultsDir, pageRendInfos));
					} catch (Exception e1) {
						cf.completeExceptionally(e1);
					}
					/*
					 * Process the response on the CPU-bound executor.
					 */
				}, engineConfig.cpuBoundExecutor).exceptionally(err -> {
					cf.completeExceptionally(err);
					return null;
				});
			}
			// The taskJobs entry is removed however cf ends, so a cancelTask that arrives after
			// completion finds no jobs to cancel.
			cf.whenComplete((result, err) -> {
				taskJobs.remove(taskId);
			});
			return cf;
		} catch (Exception e) {
			// If starting either path throws, the entry is removed before the exception goes back
			// to the caller.
			taskJobs.remove(taskId);
			throw e;
		}
	}

	/**
	 * Resumes a task whose jobs are already running, given the pipe-joined job id string that was
	 * published through jobIdsRef. It waits for the SQS notices, deletes the S3 object named by
	 * taskId, then fetches and converts the results the same way as sendDocumentAsync and
	 * extractEntitiesForDocument. Nothing is uploaded or started again, and taskJobs is not filled
	 * for this task.
	 */
	@Override
	public <R> CompletableFuture<R> reattachToExistingRequest(String taskId, String jobIds,
			List<RenditionInfo> pageRendInfos, DirResource resultsDir) {
		initializeAll();
		logger.debug("Reattaching to existing request for task {}", taskId);
		CompletableFuture<R> cf = new CompletableFuture<>();
		consumedQueue.enqueue(() -> {
			if (cancelledTasks.contains(taskId)) {
				logger.debug("Task {} is cancelled, will not send for analysis", taskId);
				cf.cancel(true);
				return;
			}
			try {
				/**
				 * We have a future for waiting for the sqs-received message.
				 */
				Optional<CompletableFuture<Void>> maybe = waitForSQSMessages(splitJobIds(jobIds), taskId);
				// An empty Optional means cancelTask ran between the check above and the
				// registration of the waits.
				if (!maybe.isPresent()) {
					cf.cancel(true);
					return;
				}
				CompletableFuture<Void> sqsCF = maybe.get();
				/*
				 * Cleanup the S3 object always.
				 */
				sqsCF.whenCompleteAsync((aVoid, throwable) -> {
					// Cleanup here runs on the default asynchronous executor, not on
					// ioBoundExecutor.
					cleanupS3(taskId);
				});
				/*
				 * Retrieve our response.
				 */
				sqsCF.get();
				// Splitting again gives the same ids in the same order the wait used, with the
				// analysis id first when there are two.
				String[] jobIdArr = splitJobIds(jobIds);
				/*
				 * Issue the get for our connected response.
				 */
				getAsyncResultWithOptionalText(jobIdArr).exceptionally(err -> {
					cf.completeExceptionally(err);
					throw new CompletionException(err);
					/*
					 * Complete our future with results.
					 */
				}).thenAcceptAsync(pair -> {
					try {
						// Jobs are marked finished only after conversion succeeds; if conversion
						// throws, cf fails and the jobs stay unmarked.
						cf.complete(getResponseResults(pair, resultsDir, pageRendInfos));
						for (String jobId : jobIdArr) {
							textractSQSConsumer.markJobFinished(jobId, amazonConfig);
						}
					} catch (Exception e1) {
						cf.completeExceptionally(e1);
					}
				});
			} catch (Exception e) {
				// Unwraps the ExecutionException from sqsCF.get so callers see the underlying SQS
				// error.
				cf.completeExceptionally(e instanceof ExecutionException ? e.getCause() : e);
			}
		});
		return cf;
	}

	/**
	 * Turns a Textract response pair into IntelligentExtractionResults: an optional raw JSON
	 * response, entity data from the first response, and per-page OCR from the text response if
	 * one exists or else from the first response. With a resultsDir each part is saved as a
	 * resource and referenced by uuid; without one the data stays in memory on the builder. Failed
	 * job statuses are logged during mapping and thrown as ExtractionException only after both
	 * parts have been tried. The unchecked cast lets callers receive the results as any R.
	 */
	@SuppressWarnings("unchecked")
	private <
			R> R getResponseResults(Pair<? extends TextractResponse, ? extends TextractResponse> responsePair,
			DirResource resultsDir, List<RenditionInfo> pageRendInfos) throws OcrException, ExtractionException {
		IntelligentExtractionResults.Builder b = new IntelligentExtractionResults.Builder();
		// A null resultsDir also turns off the raw response, because that response can only be
		// stored as a resource.
		boolean serializeResults = resultsDir != null;
		try {
			TextractResponse response = responsePair.getA();
			TextractResponse textResponse = responsePair.getB();

			// Every response type this engine produces is one the wrapper accepts; any other type
			// makes the constructor throw IllegalArgumentException.
			WrappedTextractResponse wrappedResponse = new WrappedTextractResponse(response);
			/*
			 * Include the raw response if profile wants.
			 */
			if (serializeResults && engineConfig.includeResponse) {
				// The exclusion strategy drops fields that hide a superclass field of the same
				// name, which Gson would otherwise reject as a class declaring the same JSON field
				// twice.
				Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new SuperclassExclusionStrategy())
						.addDeserializationExclusionStrategy(new SuperclassExclusionStrategy())
						.create();
                String json;
				// The data returned from two responses should be merged to one resource
				if (textResponse != null) {
					// Two responses are written as one JSON object with entities and text keys, so
					// a single resource holds both.
					Map<String, Object> obj = new HashMap<>();
					obj.put("entities", response);
					obj.put("text", textResponse);
					json = gson.toJson(obj);
				} else {
					json = gson.toJson(response);
				}
				json = new String(json.getBytes(StandardCharsets.UTF_8));
				logger.debug("Including raw response in results");

				// Returns the saved resource and its uuid, which the raw-response entry records
				// together.
				Pair<Resource, String> pair = IntelligentExtractionEngine.saveDataAsResource(resultsDir, json);
				b.addRawResponse().setResource(pair.getA()).setResultUuid(pair.getB());
			}
			/*
			 * Map the amazon analysis response into our IDE models.
			 */
			if (engineConfig.includeEntityData) {
				// Sync responses have no job status and count as SUCCEEDED, so only async jobs can
				// reach the failure branch.
				if (wrappedResponse.jobStatus() == JobStatus.SUCCEEDED) {
					// Each page's aspect ratio is passed in page order. The converter gets the
					// whole response, not a per-page slice.
					EntityExtractionData entityData = TextractConverter.extractEntities(response,
							pageRendInfos.stream().map(RenditionInfo::getAspectRatio)
									.collect(Collectors.toList()));
					IntelligentExtractionResults.Builder.EntityBuilder entityBuilder = b.addEntityResult();
					if (serializeResults) {
						Pair<Resource, String> resPair = IntelligentExtractionEngine.saveDataAsResource(resultsDir,
								entityData);
						entityBuilder.setResource(resPair.getA());
						entityBuilder.setResultUuid(resPair.getB());
					} else {
						entityBuilder.setExtractionData(entityData);
					}
				} else {
					logger.error("Textract {} request failed with status: {}", amazonConfig.getApi().name(),
							wrappedResponse.statusMessage());
				}
			}
			/*
			 * Map the amazon text detection response into our IDE models.
			 */
			WrappedTextractResponse wrappedTextResponse = textResponse != null ?
					new WrappedTextractResponse(textResponse) : wrappedResponse;
			// OCR is built when the profile asks for it, or when the api is TEXT, because then the
			// main response is itself the text result.
			if (engineConfig.includeOCRData || amazonConfig.getApi() == AmazonTextractApi.TEXT) {
				if (wrappedTextResponse.jobStatus() == JobStatus.SUCCEEDED) {
					// wrappedTextResponse must hold a response that carries blocks; an expense
					// response on its own makes blocks() throw UnsupportedOperationException.
					List<Block> blocks = wrappedTextResponse.blocks();
					/**
					 * For each page, retrieve the associated response blocks and convert it to our
					 * OCR page info, also set the rotation.
					 */
					for (int i = 0; i < pageRendInfos.size(); i++) {
						/*
						 * Blocks without a page number belong to the first page.
						 */
						int pnum = i + 1;
						// Example with three pages: i = 0 collects blocks on page 1 plus those
						// with no page number, and i = 2 collects page 3. Blocks whose page number
						// is greater than the page count are not used.
						List<Block> pageBlocks = blocks.stream()
								.filter(x -> x.page() == null ? pnum == 1 : x.page() == pnum)
								.collect(Collectors.toList());
						OcrPageInfo ocrd = Converter.convert(pageBlocks, pageRendInfos.get(i));
						// setPageNum takes the zero-based index i, while the block filter uses the
						// one-based pnum.
						IntelligentExtractionResults.Builder.OCRBuilder ocrr = b.addOCRResult().setPageNum(i)
								.setRotation(ocrd.getImageRotation());
						if (serializeResults) {
							Pair<Resource, String> resPair = IntelligentExtractionEngine.saveDataAsResource(resultsDir,
									ocrd.getOcrPage());
							ocrr.setResource(resPair.getA());
							ocrr.setResultUuid(resPair.getB());
						} else {
							ocrr.setOcrPage(ocrd.getOcrPage());
						}
					}
				} else {
					logger.error("Textract {} API request failed with status: {}", AmazonTextractApi.TEXT.name(),
							wrappedTextResponse.statusMessage());
				}
			}
			/*
			 * If the response status was a failure, record that here.
			 */
			if (engineConfig.includeEntityData && wrappedResponse.jobStatus() == JobStatus.FAILED) {
				// Thrown only after OCR mapping, so a failed entity job still has its OCR
				// attempted, but the results built so far are discarded.
				throw new ExtractionException(String.format("Textract %s request failed with status: %s",
						amazonConfig.getApi().name(), wrappedResponse.statusMessage()));
			}
			if ((engineConfig.includeOCRData || amazonConfig.getApi() == AmazonTextractApi.TEXT) &&
					wrappedTextResponse.jobStatus() == JobStatus.FAILED) {
				throw new ExtractionException(String.format("Textract %s API request failed with status: %s",
						AmazonTextractApi.TEXT.name(), wrappedTextResponse.statusMessage()));
			}

		} catch (IOException e) {
			// IOExceptions from saving resources are rethrown unchecked so they reach the calling
			// stage's future as its failure.
			throw new UncheckedIOException(e);
		}
		return (R) b.build();
	}

	@Override
	public boolean supportsReattach() {
		return true;
	}

	@Override
	public void cancelTask(String taskId) {
		// Adding the id stops any queued runnable, pending job start or SQS wait that checks it
		// later. The EvictingQueue keeps only the newest 1000 ids, so a very old cancellation can
		// drop out. Only tasks that reached the job-start stage have taskJobs entries, and their
		// waits are cancelled under the same lock that waitForSQSMessages holds.
		synchronized (cancelledTasks) {
			cancelledTasks.add(taskId);
			if (taskJobs.containsKey(taskId)) {
				for (String jobId : taskJobs.get(taskId)) {
					textractSQSConsumer.cancelJobWait(jobId, amazonConfig);
				}
			}
		}

	}

	@Override
	public OcrPageInfo getPage(Resource inImage) throws OcrException {
		// The image is read twice: once as bytes sent to Textract, and once as a file whose size
		// is passed with the blocks to Converter.convert.
		File imgFile = inImage.getAsFile();

		try (InputStream fis = inImage.getInputStream()) {
			// read the file
			ByteBuffer bbImg = ByteBuffer.wrap(FileUtils.readBytes(fis));
			RenditionInfo rendInfo = ImageUtils.getImageSize(imgFile);
			// send it to amazon
			DetectDocumentTextResponse result = getDocumentTextResponse(bbImg);

			// map the response to our model
			return Converter.convert(result.blocks(), rendInfo);
		} catch (IOException e) {
			throw new OcrException(e);
		}
	}

	@Override
	public RecognitionEngine getRecognitionEngine() {
		return RecognitionEngine.TEXTRACT_AMAZON;
	}

	@Override
	public long getMaxFileSize() {
		return 524287999L;
	}

	@Override
	public boolean hasDimensionLimitations() {
		return false;
	}

	@Override
	public Dimension getMaxDimensions() {
		return AmazonEngineConfig.MAX_IMAGE_DIM;
	}

	@Override
	public Dimension getMinDimensions() {
		// No lower size bound is imposed.
		return new Dimension(0, 0);
	}

	@Override
	public boolean hasPixelLimitations() {
		return false;
	}

	@Override
	public long getMaxPixelCount() {
		// No pixel limit, in line with hasPixelLimitations returning false.
		return Long.MAX_VALUE;
	}

	@Override
	public int getMaxPageCount() {
		return 3000;
	}

	@Override
	public FileType multipageType() {
		// Multi-page input is expected as a TIF.
		return FileType.TIF;
	}

	@Override
	public void close() {
		// Each resource is closed with its exceptions suppressed, so one failing close does not
		// stop the others. The function always returns null, and assigning that result clears each
		// field, so a second close skips it.
		Function<AutoCloseable, ?> fn = (obj) -> {
			if (obj != null) {
				Errors.suppress().wrap(obj::close).run();
			}
			return null;
		};
		s3Client = (S3AsyncClient) fn.apply(s3Client);
		xferMgr = (S3TransferManager) fn.apply(xferMgr);
		sqsClient = (SqsAsyncClient) fn.apply(sqsClient);
		// textractSQSConsumer is not cleared here, so every later close deregisters and shuts it
		// down again.
		if (textractSQSConsumer != null) {
			textractSQSConsumer.deregisterSQSClient(amazonConfig);
			textractSQSConsumer.shutdown();
		}
		textractClientSync = (TextractClient) fn.apply(textractClientSync);

		textractClientAsync = (TextractAsyncClient) fn.apply(textractClientAsync);

		// Resetting the flag lets initializeAll rebuild the clients if the engine is used again.
		initialized = false;
		logger.info("Amazon Textract Engine shutdown successfully");
	}

	/**
	 * Joins ids with a pipe: for ids a1 and b2 it gives a1|b2, which splitJobIds turns back into
	 * [a1, b2]. This round trip works only because job ids contain no pipe.
	 */
	private static String combineJobIds(String... jobIds) {
		StringJoiner joiner = new StringJoiner("|");
		for (String jobId : jobIds) {
			joiner.add(jobId);
		}
		return joiner.toString();
	}

	private static String[] splitJobIds(String combinedJobIds) {
		// The pipe is escaped because split takes a regex. An empty string gives a one-element
		// array that holds the empty string.
		return combinedJobIds.split("\\|");
	}

	/**
	 * Holds exactly one of six Textract response types, with the other fields null, and gives
	 * uniform access to blocks, job status and status message. The synchronous response types have
	 * no job status, so they report SUCCEEDED and an empty message.
	 */
	private static class WrappedTextractResponse {
		final AnalyzeDocumentResponse analysisResponse;

		final DetectDocumentTextResponse textResponse;

		final AnalyzeExpenseResponse expenseResponse;
		final GetDocumentAnalysisResponse getDocumentAnalysisResponse;

		final GetDocumentTextDetectionResponse getDocumentTextDetectionResponse;

		final GetExpenseAnalysisResponse getExpenseAnalysisResponse;

		WrappedTextractResponse(TextractResponse response) {
			if (response instanceof AnalyzeDocumentResponse) {
				this.analysisResponse = (AnalyzeDocumentResponse) response;
				this.textResponse = null;
				this.expenseResponse = null;
				this.getDocumentAnalysisResponse = null;
				this.getDocumentTextDetectionResponse = null;
				this.getExpenseAnalysisResponse = null;
			} else if (response instanceof DetectDocumentTextResponse) {
				this.analysisResponse = null;
				this.textResponse = (DetectDocumentTextResponse) response;
				this.expenseResponse = null;
				this.getDocumentAnalysisResponse = null;
				this.getDocumentTextDetectionResponse = null;
				this.getExpenseAnalysisResponse = null;
			} else if (response instanceof AnalyzeExpenseResponse) {
				this.analysisResponse = null;
				this.textResponse = null;
				this.expenseResponse = (AnalyzeExpenseResponse) response;
				this.getDocumentAnalysisResponse = null;
				this.getDocumentTextDetectionResponse = null;
				this.getExpenseAnalysisResponse = null;
			} else if (response instanceof GetDocumentAnalysisResponse) {
				this.analysisResponse = null;
				this.textResponse = null;
				this.expenseResponse = null;
				this.getDocumentAnalysisResponse = (GetDocumentAnalysisResponse) response;
				this.getDocumentTextDetectionResponse = null;
				this.getExpenseAnalysisResponse = null;
			} else if (response instanceof GetDocumentTextDetectionResponse) {
				this.analysisResponse = null;
				this.textResponse = null;
				this.expenseResponse = null;
				this.getDocumentAnalysisResponse = null;
				this.getDocumentTextDetectionResponse = (GetDocumentTextDetectionResponse) response;
				this.getExpenseAnalysisResponse = null;
			} else if (response instanceof GetExpenseAnalysisResponse) {
				this.analysisResponse = null;
				this.textResponse = null;
				this.expenseResponse = null;
				this.getDocumentAnalysisResponse = null;
				this.getDocumentTextDetectionResponse = null;
				this.getExpenseAnalysisResponse = (GetExpenseAnalysisResponse) response;
			} else {
				throw new IllegalArgumentException(
						String.format("Unknown expense response class %s", response.getClass().getName()));
			}
		}

		/**
		 * True for the three Get...Response types, which come from async job retrieval.
		 */
		boolean isAsync() {
			return this.getDocumentAnalysisResponse != null || this.getDocumentTextDetectionResponse != null
					|| this.getExpenseAnalysisResponse != null;
		}

		List<Block> blocks() {
			if (this.analysisResponse != null) {
				return this.analysisResponse.blocks();
			}
			if (this.textResponse != null) {
				return this.textResponse.blocks();
			}
			if (this.getDocumentAnalysisResponse != null) {
				return this.getDocumentAnalysisResponse.blocks();
			}
			if (this.getDocumentTextDetectionResponse != null) {
				return this.getDocumentTextDetectionResponse.blocks();
			}
			// Only an expense response reaches this throw, since it carries expense documents
			// instead of blocks.
			throw new UnsupportedOperationException(String.format(
					"Response of type %s does not support method 'blocks()'", this.expenseResponse.getClass().getName()));
		}

		JobStatus jobStatus() {
			if (this.getDocumentAnalysisResponse != null) {
				return this.getDocumentAnalysisResponse.jobStatus();
			}
			if (this.getDocumentTextDetectionResponse != null) {
				return this.getDocumentTextDetectionResponse.jobStatus();
			}
			if (this.getExpenseAnalysisResponse != null) {
				return this.getExpenseAnalysisResponse.jobStatus();
			}
			// Sync responses have no job status, so they are treated as succeeded.
			return JobStatus.SUCCEEDED;
		}

		String statusMessage() {
			if (this.getDocumentAnalysisResponse != null) {
				return this.getDocumentAnalysisResponse.statusMessage();
			}
			if (this.getDocumentTextDetectionResponse != null) {
				return this.getDocumentTextDetectionResponse.statusMessage();
			}
			if (this.getExpenseAnalysisResponse != null) {
				return this.getExpenseAnalysisResponse.statusMessage();
			}
			return "";
		}

	}

	/**
	 * Builds engines from an OCR profile. The executors, maxRetryCount, retryTimeWait and
	 * onlySynchronousOCR are inherited fields set through the base builder.
	 */
	public static class Builder extends IntelligentExtractionEngine.Builder<AmazonTextractEngine> {

		/**
		 * Each Builder starts with its own map; setSqsConsumerSharedCache lets several builders
		 * pass the same map to TextractSQSConsumer.init.
		 */
		private ConcurrentMap<String, String> sqsConsumerSharedCache = new ConcurrentHashMap<>();

		public Builder(OCRProfile profile) {
			super(profile);
		}

		@Override
		public AmazonTextractEngine build() {
			AmazonTextractEngine engine = new AmazonTextractEngine();
			/*
			 * Check engine parameters.
			 */
			if (profile == null) {
				throw new IllegalStateException("Building the engine requires a non-null profile.");
			}
			engine.amazonConfig = AmazonEngineConfig.getConfigFromProfile(profile);
			engine.engineConfig = new ExternalEngineConfig(profile.isIncludesEntities(), profile.isIncludesOcr(),
					profile.isIncludesResponse(), ioExecutor, cpuExecutor, maxRetryCount, retryTimeWait);
			/*
			 * Only check for required conditions if we're planning to build an intelligent
			 * engine.
			 */
			if (profile.isIntelligent() && !onlySynchronousOCR) {
				// Extraction engines need the queue consumer count and both executors, as the
				// message says. Plain OCR engines and onlySynchronousOCR builds skip this check
				// and get no SQS consumer.
				if (!engine.engineConfig.checkEngineSetupForExtraction()) {
					throw new IllegalArgumentException(
							"Engine configuration using bucket must provide a queue consumer count and both "
									+ "IO and CPU bound executors");
				}
				/*
				 * To read responses, there's an underlying SQS consumer that this engine
				 * subscribes to.
				 */
				engine.textractSQSConsumer = TextractSQSConsumer.init(sqsConsumerSharedCache);
			}
			return engine;
		}

		public Builder setSqsConsumerSharedCache(ConcurrentMap<String, String> sqsConsumerSharedCache) {
			this.sqsConsumerSharedCache = sqsConsumerSharedCache;
			return this;
		}

	}

	/**
	 * A Gson exclusion strategy that keeps every class but drops a field when any superclass
	 * declares a field with the same name. Example: if B extends A and both declare x, B.x is
	 * skipped and A.x is written.
	 */
	public static class SuperclassExclusionStrategy implements ExclusionStrategy {
		public boolean shouldSkipClass(Class<?> arg0) {
			return false;
		}

		/**
		 * Skips fields that are also declared in a superclass.
		 */
		public boolean shouldSkipField(FieldAttributes fieldAttributes) {
			String fieldName = fieldAttributes.getName();
			Class<?> theClass = fieldAttributes.getDeclaringClass();

			return isFieldInSuperclass(theClass, fieldName);

		}

		/**
		 * Walks every ancestor up to Object. Private fields count too, because getDeclaredField
		 * also finds them.
		 */
		private boolean isFieldInSuperclass(Class<?> subclass, String fieldName) {
			Class<?> superclass = subclass.getSuperclass();
			Field field;

			while (superclass != null) {
				field = getField(superclass, fieldName);

				if (field != null)
					return true;

				superclass = superclass.getSuperclass();
			}

			return false;
		}

		private Field getField(Class<?> theClass, String fieldName) {
			try {
				return theClass.getDeclaredField(fieldName);
			} catch (Exception e) {
				// Any lookup failure, usually NoSuchFieldException, counts as the field not being
				// declared in that class.
				return null;
			}
		}
	}
}
