/*
 * Serves /v1/onetimes endpoints that look up named one-time value lists, clear or read single
 * entries of a named cache, and suggest vendor property names. Lookups go through the injected
 * onetimeComponent and cache reads and clears through the cache manager bean named
 * 1rxCacheManager. The suggestion endpoint only scans the VendorPropertiesEnum constants in
 * memory. The cache handlers call the manager only when both the cache name and key are non-blank.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.OneTimeResponse;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.OnetimeComponent;
import com.cyralor.onerx.service.constant.VendorPropertiesEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Path("/v1/onetimes")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "OneTime Service", produces = MediaType.APPLICATION_JSON)
public class OneTimeService {

    /**
     * Injected by bean name and used only by getOnetimes.
     */
    @Resource(name = "onetimeComponent")
    private OnetimeComponent onetimeComponent;

    /**
     * The bean name 1rxCacheManager must match the registered cache manager; clearCache and
     * getCacheValue both use it.
     */
    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @GET
    @Path("/{name}")
    @ApiOperation(
            value = "Onetime details fetched successfully",
            response = OneTimeResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Appointment created successfully.", response = OneTimeResponse.class),
            @ApiResponse(code = 400, message = "Invalid Appointment inputs.", response = OneTimeResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OneTimeResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OneTimeResponse.class)
    })
    public Response getOnetimes(
            @PathParam(value = "name") final String name
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // A whitespace-only name, such as one sent as %20, is rejected here before the component
        // is called.
        if (StringUtils.isBlank(name)) {
            throw new UserInputException("Empty or null name provided");
        }
        // The component's list is returned inside OneTimeResponse in the order it produced.
        final List<OneTime> oneTimes = onetimeComponent.getOnetimes(name);
        OneTimeResponse response = new OneTimeResponse(oneTimes, null);
        return Response.ok(response).build();
    }

    @POST
    @Path("/{cacheName}/{cacheKey}/clear")
    @ApiOperation(
            value = "Clear cache",
            response = BooleanResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Cache Cleared successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid Appointment inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)
    })
    public Response clearCache(
            @PathParam(value = "cacheName") final String cacheName,
            @PathParam(value = "cacheKey") final String cacheKey
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // Both values are URL-decoded path segments, so text sent as %20 becomes a space and
        // counts as blank, skipping the cache manager call.
        if (!StringUtils.isBlank(cacheKey) && !StringUtils.isBlank(cacheName)) {
            onerxCacheManager.clearCacheByKey(cacheName, cacheKey);
            // true only confirms that clearCacheByKey returned without throwing.
            return Response.ok(new BooleanResponse(true, null)).build();
        }
        return null;
    }

    @GET
    @Path("/{cacheName}/{cacheKey}")
    @ApiOperation(
            value = "Get cache",
            response = BooleanResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Cache fetched successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid Cache inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)
    })
    public Response getCacheValue(
            @PathParam(value = "cacheName") final String cacheName,
            @PathParam(value = "cacheKey") final String cacheKey,
            @QueryParam("cacheOnly") final boolean cacheOnly,
            @QueryParam("vendorId") final String vendorId
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // cacheOnly is a primitive boolean, so JAX-RS supplies false when the query omits it,
        // while an omitted vendorId stays null; both go to the manager with the name and key.
        if (!StringUtils.isBlank(cacheKey) && !StringUtils.isBlank(cacheName)) {
            Object cache = onerxCacheManager.getCacheValue(cacheName, cacheKey, cacheOnly, vendorId);
            // The cached value is returned as the raw entity with no response wrapper, so its JSON
            // shape depends on the stored object's type.
            return Response.ok(cache).build();
        }
        return null;
    }

    /**
     * This template has more literal characters than /{cacheName}/{cacheKey}, so JAX-RS routes a
     * GET to /suggest/abc here; the .* pattern also lets the text be empty or contain slashes.
     */
    @GET
    @Path("/suggest/{searchText : .*}")
    @ApiOperation(
            value = "Get vendor property suggestions",
            response = List.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Suggestions fetched successfully.", response = List.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = List.class)
    })
    public Response suggestVendorProperties(
            @PathParam(value = "searchText") final String searchText) {
        // A blank searchText keeps every constant; otherwise a constant is kept when its enum name
        // or its getName value contains the text in lower case, so "Ab" keeps a constant named
        // XABY because "xaby" contains "ab". The output holds getName values, not enum names, in
        // natural string order.
        List<String> suggestions = Arrays.stream(VendorPropertiesEnum.values())
                .filter(property ->
                        StringUtils.isBlank(searchText) ||
                        property.name().toLowerCase().contains(searchText.toLowerCase()) ||
                        (property.getName() != null &&
                        property.getName().toLowerCase().contains(searchText.toLowerCase())))
                .map(VendorPropertiesEnum::getName)
                .sorted()
                .collect(Collectors.toList());
        return Response.ok(suggestions).build();
    }

}
