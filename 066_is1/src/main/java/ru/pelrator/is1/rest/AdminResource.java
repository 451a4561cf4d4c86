/*
 * Serves admin-only JSON endpoints for reading and changing failure-simulation flags and for a
 * transaction summary. Each handler first reads the UserPrincipal stored under the userPrincipal
 * request attribute and answers 403 unless it exists and is an admin. Any later exception in the
 * handler becomes a 500 carrying its message. The stats handler merges completed TransactionLog
 * records with every ImportOperation row, counts successes and failures across both, and averages
 * durations over the TransactionLog records only. It returns the ten newest entries keyed by id.
 */
package ru.pelrator.is1.rest;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.pelrator.is1.entity.ImportOperation;
import ru.pelrator.is1.entity.ImportStatus;
import ru.pelrator.is1.entity.User;
import ru.pelrator.is1.repository.ImportOperationRepository;
import ru.pelrator.is1.repository.UserRepository;
import ru.pelrator.is1.security.UserPrincipal;
import ru.pelrator.is1.service.FailureSimulator;
import ru.pelrator.is1.transaction.TransactionLog;

@Path("/admin")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class AdminResource {

    @Inject
    private FailureSimulator failureSimulator;
    
    @Inject
    private TransactionLog transactionLog;
    
    @Inject
    private ImportOperationRepository importOperationRepository;
    
    @Inject
    private UserRepository userRepository;

    @GET
    @Path("/failure-settings")
    public Response getFailureSettings(@Context HttpServletRequest request) {
        try {
            UserPrincipal principal = (UserPrincipal) request.getAttribute("userPrincipal");
            // A missing principal and a non-admin one both get 403, not 401.
            if (principal == null || !principal.isAdmin()) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(Map.of("error", "Admin access required"))
                        .build();
            }

            return Response.ok(failureSimulator.getAllFailureFlags()).build();
        } catch (Exception e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(Map.of("error", e.getMessage() != null ? e.getMessage() : e.toString()))
                    .build();
        }
    }

    @POST
    @Path("/failure-settings")
    public Response updateFailureSettings(
            @Context HttpServletRequest request,
            Map<String, Boolean> settings) {
        try {
            UserPrincipal principal = (UserPrincipal) request.getAttribute("userPrincipal");
            if (principal == null || !principal.isAdmin()) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(Map.of("error", "Admin access required"))
                        .build();
            }

            // Each name and flag in the body is passed to setFailureEnabled. The response then
            // shows the full flag set after all updates.
            settings.forEach(failureSimulator::setFailureEnabled);

            return Response.ok(Map.of(
                    "message", "Failure settings updated",
                    "settings", failureSimulator.getAllFailureFlags()
            )).build();
        } catch (Exception e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(Map.of("error", e.getMessage() != null ? e.getMessage() : e.toString()))
                    .build();
        }
    }

    @POST
    @Path("/failure-settings/reset")
    public Response resetFailureSettings(@Context HttpServletRequest request) {
        try {
            UserPrincipal principal = (UserPrincipal) request.getAttribute("userPrincipal");
            if (principal == null || !principal.isAdmin()) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(Map.of("error", "Admin access required"))
                        .build();
            }

            // The response carries the flags as they stand after the reset.
            failureSimulator.resetAllFailures();

            return Response.ok(Map.of(
                    "message", "All failure simulations reset",
                    "settings", failureSimulator.getAllFailureFlags()
            )).build();
        } catch (Exception e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(Map.of("error", e.getMessage() != null ? e.getMessage() : e.toString()))
                    .build();
        }
    }

    @GET
    @Path("/transaction-stats")
    public Response getTransactionStats(@Context HttpServletRequest request) {
        try {
            UserPrincipal principal = (UserPrincipal) request.getAttribute("userPrincipal");
            if (principal == null || !principal.isAdmin()) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(Map.of("error", "Admin access required"))
                        .build();
            }

            // A mutable map is used because entries with values of different types are added step
            // by step.
            Map<String, Object> stats = new HashMap<>();
            stats.put("activeTransactions", transactionLog.getActiveTransactionCount());
            
            // Get all completed transactions from both 2PC and import operations
            Map<String, TransactionLog.TransactionRecord> completed = transactionLog.getCompletedTransactions();
            // Every import row is loaded on each call, and each one later costs a user lookup.
            List<ImportOperation> allImports = importOperationRepository.findAll();
            
            // Count successes and failures
            long twoPhaseSuccessCount = completed.values().stream()
                    .filter(TransactionLog.TransactionRecord::isSuccess)
                    .count();
            // Any record that is not a success counts as failed: 5 records with 3 successes give 2
            // failures.
            long twoPhaseFailedCount = completed.size() - twoPhaseSuccessCount;
            
            // Imports are counted per status, and the two filters together cover both ImportStatus
            // values.
            long importSuccessCount = allImports.stream()
                    .filter(op -> op.getStatus() == ImportStatus.SUCCESS)
                    .count();
            long importFailedCount = allImports.stream()
                    .filter(op -> op.getStatus() == ImportStatus.FAILED)
                    .count();
            
            // Calculate totals
            int totalCompleted = completed.size() + allImports.size();
            // Totals add both sources: 2 TransactionLog successes and 4 successful imports give 6.
            long successfulCount = twoPhaseSuccessCount + importSuccessCount;
            long failedCount = twoPhaseFailedCount + importFailedCount;
            
            stats.put("totalCompleted", totalCompleted);
            stats.put("successfulTransactions", successfulCount);
            stats.put("failedTransactions", failedCount);
            
            // Calculate average duration
            if (!completed.isEmpty()) {
                // Only TransactionLog records carry durations, so imports do not affect the
                // average: durations of 100 and 250 give 175.
                double avgDuration = completed.values().stream()
                        .mapToLong(TransactionLog.TransactionRecord::getDuration)
                        .average()
                        .orElse(0.0);
                stats.put("averageDurationMs", Math.round(avgDuration));
            } else {
                stats.put("averageDurationMs", 0);
            }
            
            // Prepare list of all transactions with their types
            List<Map<String, Object>> allTransactions = new ArrayList<>();
            
            // Add 2PC transactions
            completed.values().forEach(record -> {
                // Each record is flattened into a map tagged with type 2PC, and a null error
                // becomes an empty string.
                Map<String, Object> tx = new HashMap<>();
                tx.put("id", record.getTransactionId());
                tx.put("state", record.getFinalState().name());
                tx.put("success", record.isSuccess());
                tx.put("duration", record.getDuration());
                tx.put("error", record.getErrorMessage() != null ? record.getErrorMessage() : "");
                tx.put("timestamp", record.getCompletionTime());
                tx.put("type", "2PC");
                allTransactions.add(tx);
            });
            
            // Add import operations
            for (ImportOperation op : allImports) {
                Map<String, Object> tx = new HashMap<>();
                // The import- prefix marks import entries in the id-keyed map built below:
                // operation 7 becomes import-7.
                tx.put("id", "import-" + op.getId());
                tx.put("state", op.getStatus().name());
                tx.put("success", op.getStatus() == ImportStatus.SUCCESS);
                // Imports record no duration here, so 0 is reported.
                tx.put("duration", 0);
                tx.put("error", op.getErrorMessage() != null ? op.getErrorMessage() : "");
                // getTime turns the creation time into a long, so it sorts against the
                // TransactionLog completion times, which the comparator casts to Long.
                tx.put("timestamp", op.getCreatedAt().getTime());
                tx.put("type", "IMPORT");
                // A user id with no matching user shows as Unknown instead of failing the request.
                tx.put("user", userRepository.findById(op.getUserId())
                        .map(User::getUsername)
                        .orElse("Unknown"));
                // A null objects count is reported as 0.
                tx.put("objectsCount", op.getObjectsCount() != null ? op.getObjectsCount().intValue() : 0);
                allTransactions.add(tx);
            }
            
            // Sort by timestamp descending and take top 10
            allTransactions.sort((a, b) -> Long.compare((Long) b.get("timestamp"), (Long) a.get("timestamp")));
            // After the newest-first sort, only the first ten entries are kept: 14 entries leave
            // the 10 most recent.
            List<Map<String, Object>> top10 = allTransactions.stream()
                    .limit(10)
                    .collect(Collectors.toList());
            
            // Add top 10 to response
            Map<String, Object> transactionsMap = new LinkedHashMap<>();
            // The LinkedHashMap keeps the newest-first order in the JSON object. An entry whose id
            // repeats replaces the earlier one, leaving fewer than ten.
            for (Map<String, Object> tx : top10) {
                transactionsMap.put((String) tx.get("id"), tx);
            }
            stats.put("recentTransactions", transactionsMap);
            
            return Response.ok(stats).build();
        } catch (Exception e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(Map.of("error", e.getMessage() != null ? e.getMessage() : e.toString()))
                    .build();
        }
    }
}
