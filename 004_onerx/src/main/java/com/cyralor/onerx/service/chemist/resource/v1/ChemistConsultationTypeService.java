/*
 * Serves the consultation-type master list: GET returns every type the master component lists, and
 * POST adds one built from a code and a name.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistMasterComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Master list for the consultation-type dictionary behind the chemist consultation tracker.
 */
@Path("/v1/chemist-consultation-types")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistConsultationTypeService {

	private static final Logger log = LogManager.getLogger(ChemistConsultationTypeService.class);

	/**
	 * This is the only collaborator; both list and add delegate to it.
	 */
	@Resource(name = "chemistMasterComponent")
	private ChemistMasterComponent masterComponent;

	/** All consultation types. */
	@GET
	public Response list() {
		// The entities are returned directly, so the JSON shape follows the entity's fields.
		List<ChemistConsultationTypeEntity> out = this.masterComponent.listConsultationTypes();
		return Response.ok().entity(out).build();
	}

	/** Add a new consultation type. Body: {@code {"code":"...", "name":"..."}}. */
	@POST
	public Response add(final Map<String, String> body) throws UserInputException {
		// A null body or a missing key passes null through. Checking code and name is left to
		// addConsultationType, which can throw UserInputException.
		String code = body == null ? null : body.get("code");
		String name = body == null ? null : body.get("name");
		return Response.ok().entity(this.masterComponent.addConsultationType(code, name)).build();
	}
}
