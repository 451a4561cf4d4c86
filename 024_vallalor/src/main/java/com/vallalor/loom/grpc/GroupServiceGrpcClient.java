/*
 * Reads a user's group memberships from the group service in two ways: one page at a time for
 * callers that manage tokens themselves, or all pages gathered into one list. The bean exists only
 * when the gRPC condition holds. The gathering method never throws; bad input and any failure both
 * give an empty list.
 */
package com.vallalor.loom.grpc;

import com.vallalor.domain.content.v1.GroupOuterClass;
import com.vallalor.domain.content.v1.GroupServiceOuterClass;
import com.vallalor.loom.rest.spring.EnableGrpcCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableGrpcCondition.class)
public class GroupServiceGrpcClient {
  
  private static final Logger logger = LoggerFactory.getLogger(GroupServiceGrpcClient.class);
  /**
   * Number of groups requested per call in getAllGroupsForUser. Together with MAX_PAGES, this caps
   * a full read at 1000 groups.
   */
  private static final int PAGE_SIZE = 10;
  private static final int MAX_PAGES = 100; // Safety limit to prevent infinite loops

  private final IGroupServiceGrpc client;

  @Autowired
  public GroupServiceGrpcClient(@Nonnull IGrpcClientProvider grpcClientProvider) {
    client = grpcClientProvider.constructClient(IGroupServiceGrpc.class);
  }

  /**
   * Passes the caller's page size and token straight through but drops the next-page token, so
   * paging cannot continue from this result.
   */
  public List<GroupOuterClass.Group> getGroupsForUser(final int pageSize, final String pageToken, final String userLuid) {
    return client
        .getGroupsForUser(pageSize, pageToken, userLuid)
        .getGroupsList();
  }

  /**
   * Fetches all groups for a user by making paginated requests until no more pages are available.
   *
   * @param userLuid the LUID of the user to fetch groups for
   * @return List of all groups for the user, or empty list if none found or on error
   */
  public List<GroupOuterClass.Group> getAllGroupsForUser(final String userLuid) {
    try {
      // A null or blank luid returns early without any remote call.
      if (userLuid == null || userLuid.trim().isEmpty()) {
        logger.debug("Invalid userLuid provided: '{}'", userLuid);
        return Collections.emptyList();
      }

      List<GroupOuterClass.Group> allGroups = new ArrayList<>();
      // The first request uses the token "0"; each later one uses the token the previous response
      // returned.
      String nextPageToken = "0";
      int pageCount = 0;

      do {
        final String pageToken = nextPageToken;
        GroupServiceOuterClass.getGroupsForUserResponse response = client
            .getGroupsForUser(PAGE_SIZE, pageToken, userLuid);

        final List<GroupOuterClass.Group> pageGroups = response.getGroupsList();
        allGroups.addAll(pageGroups);

        // Paging stops when the returned token is null or blank, or after MAX_PAGES requests even
        // if more remain, keeping what was already fetched. For example, a user in 25 groups takes
        // three requests of 10, 10 and 5, assuming the third token is blank.
        nextPageToken = response.getNextPageToken();
        logger.debug("Retrieved {} groups from page {} for user: {}", pageGroups.size(), pageCount, userLuid);
        pageCount++;
      } while (nextPageToken != null &&
               !nextPageToken.trim().isEmpty() &&
               pageCount < MAX_PAGES);

      logger.info("Completed fetching all groups for user: {}, total groups: {}", userLuid, allGroups.size());
      return allGroups;
    } catch (Exception e) {
      // A failure partway through discards the groups already gathered and returns an empty list,
      // so callers cannot tell an error from a user with no groups.
      logger.error("gRPC error fetching all groups for user {}: {}", userLuid, e.getMessage(), e);
      return Collections.emptyList();
    }
  }
}
