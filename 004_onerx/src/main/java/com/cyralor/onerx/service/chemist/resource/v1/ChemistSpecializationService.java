/*
 * Manages the master list of chemist specializations under /v1/chemist-specializations: listing
 * them, adding one by name, and updating the name or status of one by its integer id. Bodies are
 * read as string maps and passed to the master component, whose results are returned as JSON.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistMasterComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Path("/v1/chemist-specializations")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistSpecializationService {
	private static final Logger log = LogManager.getLogger(ChemistSpecializationService.class);

	@Resource(name = "chemistMasterComponent")
	private ChemistMasterComponent masterComponent;

	@GET
	public Response list() {
		final List<ChemistSpecializationEntity> out = this.masterComponent.listSpecializations();
		return Response.ok().entity(out).build();
	}

	@POST
	public Response add(final Map<String, String> body) throws UserInputException {
		// An absent body or a missing name key both send null to addSpecialization, which is left
		// to accept or reject it.
		final String name = body == null ? null : body.get("name");
		return Response.ok().entity(this.masterComponent.addSpecialization(name)).build();
	}

	@PUT
	@Path("/{id}")
	public Response update(@PathParam("id") final Integer id,
			final Map<String, String> body) throws UserInputException {
		// Either field may be omitted independently. For example, a body with only status sends
		// name as null, and the component decides what a null field means for the update.
		final String name = body == null ? null : body.get("name");
		final String status = body == null ? null : body.get("status");
		return Response.ok()
				.entity(this.masterComponent.updateSpecialization(id, name, status))
				.build();
	}
}
