/*
 * Exposes the import endpoints: an upload that passes a plain-text body, its format and its
 * filename to ImportService, a history listing, and a download that redirects to a URL supplied by
 * the service. Upload and history require the UserPrincipal under the userPrincipal request
 * attribute and answer 401 without it. Download first tries a JWT from the token query parameter
 * and only then falls back to the attribute. For uploads, a SUCCESS operation gives 200, any other
 * status gives 400, and exceptions give 500.
 */
package ru.pelrator.is1.rest;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrator.is1.dto.ImportHistoryResponse;
import ru.pelrator.is1.entity.ImportOperation;
import ru.pelrator.is1.entity.Role;
import ru.pelrator.is1.security.JwtUtil;
import ru.pelrator.is1.security.UserPrincipal;
import ru.pelrator.is1.service.ImportService;

@Path("/import")
@Produces(MediaType.APPLICATION_JSON)
public class ImportResource {

    @Inject
    private ImportService importService;
    
    @Inject
    private JwtUtil jwtUtil;

    @POST
    @Consumes(MediaType.TEXT_PLAIN)
    public Response importBands(
            @Context HttpServletRequest request,
            @QueryParam("format") String format,
            @QueryParam("filename") String filename,
            String fileContent) {
        try {
            // Get user from request attribute
            UserPrincipal principal = (UserPrincipal) request.getAttribute("userPrincipal");
            if (principal == null) {
                return Response.status(Response.Status.UNAUTHORIZED)
                        .entity(Map.of("error", "Authentication required"))
                        .build();
            }
            
            // A null or blank format is rejected before the body is examined, so a request missing
            // both gets the format error.
            if (format == null || format.trim().isEmpty()) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(Map.of("error", "Format parameter is required"))
                        .build();
            }
            
            // A whitespace-only body counts as empty. Without a filename, the service receives
            // import_file plus the format, for example import_file.csv for format csv.
            if (fileContent == null || fileContent.trim().isEmpty()) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(Map.of("error", "File content is required"))
                        .build();
            }
            
            // Import bands
            ImportOperation operation = importService.importBands(
                fileContent, 
                format, 
                principal.getUserId(),
                filename != null ? filename : "import_file." + format
            );
            
            // The status is compared by enum name, so every status other than SUCCESS, FAILED
            // included, goes to the 400 branch.
            if (operation.getStatus().name().equals("SUCCESS")) {
                Map<String, Object> response = new HashMap<>();
                response.put("operationId", operation.getId());
                response.put("objectsCount", operation.getObjectsCount());
                response.put("fileKey", operation.getFileKey());

                String baseMessage = "Import completed successfully";
                String extra = operation.getErrorMessage();
                // A non-blank error message on a successful operation is appended as a note:
                // "Import completed successfully. " followed by that note.
                if (extra != null && !extra.isBlank()) {
                    response.put("message", baseMessage + ". " + extra);
                } else {
                    response.put("message", baseMessage);
                }

                return Response.ok(response).build();
            } else {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(Map.of(
                                "error", operation.getErrorMessage(),
                                "operationId", operation.getId()
                        ))
                        .build();
            }
            
        } catch (Exception e) {
            // Unexpected failures become a 500 with the exception message after a fixed prefix.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(Map.of("error", "Import processing failed: " + e.getMessage()))
                    .build();
        }
    }

    @GET
    @Path("/history")
    public Response getImportHistory(@Context HttpServletRequest request) {
        try {
            UserPrincipal principal = (UserPrincipal) request.getAttribute("userPrincipal");
            if (principal == null) {
                return Response.status(Response.Status.UNAUTHORIZED)
                        .entity(Map.of("error", "Authentication required"))
                        .build();
            }
            
            // The caller's id and admin flag go to the service, which decides which operations
            // appear.
            List<ImportHistoryResponse> history = importService.getImportHistory(
                principal.getUserId(), 
                principal.isAdmin()
            );
            
            return Response.ok(history).build();
            
        } catch (Exception e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(Map.of("error", "Failed to retrieve history: " + e.getMessage()))
                    .build();
        }
    }

    @GET
    @Path("/download/{operationId}")
    public Response downloadImportFile(
            @Context HttpServletRequest request,
            @PathParam("operationId") Long operationId,
            @QueryParam("token") String tokenParam) {
        try {
            UserPrincipal principal = null;
            
            // If token is provided as query parameter, validate it
            if (tokenParam != null && !tokenParam.trim().isEmpty()) {
                try {
                    if (jwtUtil.validateToken(tokenParam)) {
                        Long userId = jwtUtil.getUserId(tokenParam);
                        String username = jwtUtil.getUsername(tokenParam);
                        Role role = jwtUtil.getRole(tokenParam);
                        // The principal is rebuilt from the token's user id, username and role.
                        principal = new UserPrincipal(userId, username, role);
                    }
                } catch (Exception e) {
                    // Token invalid - will try to get from request attribute
                }
            }
            
            // If not set from token, try to get from request attribute
            if (principal == null) {
                principal = (UserPrincipal) request.getAttribute("userPrincipal");
            }
            
            // Responses from this handler are plain text, overriding the class-level JSON type.
            if (principal == null) {
                return Response.status(Response.Status.UNAUTHORIZED)
                        .entity("Authentication required")
                        .type(MediaType.TEXT_PLAIN)
                        .build();
            }
            
            // The service gets the caller's id and admin flag to decide access and returns the URL
            // that the 307 redirect points to.
            String s3Url = importService.getDownloadUrl(operationId, principal.getUserId(), principal.isAdmin());
            
            // Redirect to S3 URL
            return Response.temporaryRedirect(URI.create(s3Url)).build();
            
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from the lookup becomes a 404 with its message as the
            // body.
            return Response.status(Response.Status.NOT_FOUND)
                    .entity(e.getMessage())
                    .type(MediaType.TEXT_PLAIN)
                    .build();
        } catch (Exception e) {
            // Other failures become a 500 with a prefixed message.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("Failed to download file: " + e.getMessage())
                    .type(MediaType.TEXT_PLAIN)
                    .build();
        }
    }
}
