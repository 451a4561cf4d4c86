/*
 * Sends a payload to an AWS Lambda function through the SDK's blocking LambdaClient, off the
 * caller's thread because invokeLambda is @Async. The payload URL is checked, URL-decoded in
 * place, serialized to JSON with the injected ObjectMapper and sent. The response status and body
 * are only logged, and any failure is caught and logged rather than returned.
 */
package com.cyralor.onerx.service.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.service.pojo.LambdaPayload;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;

import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.services.lambda.LambdaClient;
import software.amazon.awssdk.services.lambda.model.InvokeRequest;
import software.amazon.awssdk.services.lambda.model.InvokeResponse;

@Repository(LambdaRepository.BEAN_NAME)
public class LambdaRepository {

    private static final Logger log = LogManager.getLogger(LambdaRepository.class);

    public static final String BEAN_NAME = "lambdaRepository";

    @Value("${aws.bucket.name}")
    private String bucketName;

    @Value("${aws.presigned.s3.url.duration.minutes:60}")
    private int duration;

    @Autowired
    private LambdaClient lambdaClient;


    @Autowired
    public ObjectMapper objectMapper;


    @Async
    public void invokeLambda(String functionName, LambdaPayload lambdaPayload) {
        // A blank URL, or the literal NONE in any letter case, skips the invoke. A null
        // lambdaPayload throws here, before the try block.
        if (StringUtils.isBlank(lambdaPayload.getUrl()) || "NONE".equalsIgnoreCase(lambdaPayload.getUrl())) {
            log.info("lambda not invoked as the audio file url is invalid. url: {}", lambdaPayload.getUrl());
            return;
        }

        try {
            log.info("Lambda Executed at {}", System.currentTimeMillis());
            // Decodes in form-encoding style, so '+' becomes a space, and writes the result back
            // into the caller's payload object.
            lambdaPayload.setUrl(URLDecoder.decode(lambdaPayload.getUrl(), StandardCharsets.UTF_8.name()));
            String jsonPayload = objectMapper.writeValueAsString(lambdaPayload);

            InvokeRequest invokeRequest = InvokeRequest.builder()
                    .functionName(functionName)
                    .payload(SdkBytes.fromUtf8String(jsonPayload))
                    .build();

            // No invocation type is set, so this is a request-response call and the worker thread
            // waits for the function to finish.
            InvokeResponse invokeResponse = lambdaClient.invoke(invokeRequest);

            String responsePayload = invokeResponse.payload().asString(StandardCharsets.UTF_8);
            int statusCode = invokeResponse.statusCode();
            log.info("Lambda function invoked. Status Code {}, response {}", statusCode, responsePayload);
        } catch (Exception e) {
            // Catches every exception, from JSON serialization or from the SDK, and nothing is
            // rethrown. Because the method is @Async and void, the caller gets no sign that the
            // call failed.
            log.error("Error invoking Lambda function {} {}", functionName, e.getMessage());
        }

    }
}
