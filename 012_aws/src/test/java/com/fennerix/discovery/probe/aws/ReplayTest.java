/*
 * Checks two parts of the AWS probe: an EC2 client built in REPLAY mode over an empty AWSCache,
 * and the ResultIterator paging loop. The first test shows that a call with nothing recorded fails
 * with a CacheMissException somewhere in its cause chain. It also shows that ErrorHandler.list
 * turns that failure into an empty list, and does the same for a failure whose cause is an Error.
 * The paging tests drive ResultIterator with three lambdas over fixed maps and check both the
 * items collected and the tokens requested.
 */
package com.fennerix.discovery.probe.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennerix.discovery.cred.KeyCredential;
import com.fennerix.discovery.probe.aws.cache.CacheMissException;
import com.fennerix.discovery.probe.aws.cache.CachingHttpClient;
import com.fennerix.discovery.probe.aws.client.EC2;
import com.fennerix.discovery.probe.aws.iterator.ResultIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import software.amazon.awssdk.core.exception.SdkClientException;

class ReplayTest {

    @Test
    void aReplayMissFailsTheCallAndTheHandlerYieldsNothing() {
        AWSCache cache = new AWSCache();
        cache.setRegion("eu-west-1");
        EC2 ec2 = new ClientBuilder(new KeyCredential("AKIAEXAMPLE", "secret"), cache, CachingHttpClient.Mode.REPLAY).ec2();

        SdkClientException e = assertThrows(SdkClientException.class, ec2::vpcs);
        Throwable cause = e;
        // The SDK may wrap the miss at any depth, so the loop walks getCause until it reaches a
        // CacheMissException; if none is found, cause ends as null and the next assertion fails
        // with the outer exception as its message.
        while (cause != null && !(cause instanceof CacheMissException)) {
            cause = cause.getCause();
        }
        assertInstanceOf(CacheMissException.class, cause, String.valueOf(e));
        assertTrue(new ErrorHandler().list("VPCs", ec2::vpcs).isEmpty());
        // The lambda throws an IllegalStateException caused by an Error, and the handler must
        // still return an empty list rather than rethrow.
        assertTrue(new ErrorHandler().list("VPCs", () -> {
            throw new IllegalStateException(new NoClassDefFoundError("x"));
        }).isEmpty(), "an Error in the cause chain is logged too");
    }

    @Test
    void pagesFollowTheNextTokenUntilItRunsOut() {
        Map<String, List<String>> pages = Map.of("", List.of("a", "b"), "t1", List.of("c"), "t2", List.of("d", "e"));
        Map<String, String> next = Map.of("", "t1", "t1", "t2");
        List<String> asked = new ArrayList<>();
        // The lambdas give the next token of a page, the page for a token, and the items of a
        // page. Trace: null token gives page "" (a, b, next t1), then t1 (c, next t2), then t2 (d,
        // e); next.get("t2") is null, so the loop stops.
        List<String> items = new ResultIterator<String, String, String>(
                page -> next.get(page),
                token -> {
                    asked.add(token);
                    // The first request carries a null token, which is mapped here to the "" page
                    // key.
                    return token == null ? "" : token;
                },
                page -> pages.get(page)).exhaust();

        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), items);
        // The tokens show exactly one fetch per page, starting with null.
        assertEquals(Arrays.asList(null, "t1", "t2"), asked);
    }

    @Test
    void anEmptyPageWithANextTokenIsSkipped() {
        Map<String, List<String>> pages = Map.of("", List.of(), "t1", List.of("a"));
        List<String> items = new ResultIterator<String, String, String>(
                page -> page.isEmpty() ? "t1" : null,
                token -> token == null ? "" : token,
                pages::get).exhaust();

        assertEquals(List.of("a"), items);
    }
}
