/*
 * Exposes a chemist's QR code under /v1/chemists/{chemistId}/qr as JSON details, a PNG image, and
 * two POST actions that replace the code or its token. Each method hands the chemistId straight to
 * the QR component and wraps the result. There is no class-level media type, so each method
 * declares its own @Produces, and the POSTs read no request body.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistQrCodeComponent;

import javax.annotation.Resource;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Path("/v1/chemists")
@Service
public class ChemistQrService {
	private static final Logger log = LogManager.getLogger(ChemistQrService.class);

	@Resource(name = "chemistQrCodeComponent")
	private ChemistQrCodeComponent qrComponent;

	@GET
	@Path("/{chemistId}/qr")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getActiveQr(@PathParam("chemistId") final String chemistId)
			throws ResourceNotFoundException {
		// This endpoint and /qr/current call different component methods, getActiveQrDetails and
		// getActiveQrRotatingIfDue, so the same chemist can get different results from the two
		// paths.
		return Response.ok().entity(this.qrComponent.getActiveQrDetails(chemistId)).build();
	}

	@GET
	@Path("/{chemistId}/qr/current")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCurrentQr(@PathParam("chemistId") final String chemistId)
			throws ResourceNotFoundException {
		return Response.ok().entity(this.qrComponent.getActiveQrRotatingIfDue(chemistId)).build();
	}

	@GET
	@Path("/{chemistId}/qr/image")
	@Produces("image/png")
	public Response getActiveQrImage(@PathParam("chemistId") final String chemistId,
			@QueryParam("deviceId") final String deviceId)
			throws ResourceNotFoundException, SystemException {
		// deviceId is optional and is null when the query parameter is absent. The component
		// returns the encoded PNG bytes that are sent as the response body.
		final byte[] png = this.qrComponent.getActiveQrPng(chemistId, deviceId);
		// The inline disposition lets a browser show the image instead of saving it. The suggested
		// file name embeds the raw chemistId, for example chemist-42.png.
		return Response.ok(png, "image/png")
				.header("Content-Disposition", "inline; filename=\"chemist-" + chemistId + ".png\"")
				.build();
	}

	@POST
	@Path("/{chemistId}/qr/regenerate")
	@Produces(MediaType.APPLICATION_JSON)
	public Response regenerate(@PathParam("chemistId") final String chemistId)
			throws UserInputException, ForbiddenAccessException {
		return Response.ok().entity(this.qrComponent.regenerate(chemistId)).build();
	}

	@POST
	@Path("/{chemistId}/qr/rotate")
	@Produces(MediaType.APPLICATION_JSON)
	public Response rotate(@PathParam("chemistId") final String chemistId)
			throws UserInputException, ForbiddenAccessException {
		return Response.ok().entity(this.qrComponent.rotateActiveToken(chemistId)).build();
	}
}
