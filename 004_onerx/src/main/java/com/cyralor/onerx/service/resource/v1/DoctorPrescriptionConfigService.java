/*
 * Serves a doctor's prescription settings over REST. It has two parts: quick-reference lists for
 * diagnoses, symptoms, procedures, investigations, advises and medicines, each with add, search
 * and delete, and the visual layout settings, which are template, header, footer and signature
 * images plus margins, template choice, writing template type, print and vital settings. Every
 * handler takes the doctor id from the inherited UserContext and passes the request data and that
 * id to the single injected PrescriptionConfigComponent. It then wraps the result in a response
 * object and returns HTTP 200. No handler catches anything, so the three declared exceptions pass
 * straight out of every method unchanged.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.StringResponse;
import com.cyralor.onerx.model.doctor.PrescriptionMargin;
import com.cyralor.onerx.model.doctor.PrintConfig;
import com.cyralor.onerx.model.doctor.TemplateType;
import com.cyralor.onerx.model.doctor.UseTemplate;
import com.cyralor.onerx.model.doctor.VitalConfig;
import com.cyralor.onerx.model.prescription.advise.AdviseDetails;
import com.cyralor.onerx.model.prescription.advise.AdviseResponse;
import com.cyralor.onerx.model.prescription.advise.NewAdvise;
import com.cyralor.onerx.model.prescription.diagnosis.DiagnosisDetails;
import com.cyralor.onerx.model.prescription.diagnosis.DiagnosisResponse;
import com.cyralor.onerx.model.prescription.diagnosis.NewDiagnosis;
import com.cyralor.onerx.model.prescription.investigation.InvestigationDetails;
import com.cyralor.onerx.model.prescription.investigation.InvestigationResponse;
import com.cyralor.onerx.model.prescription.investigation.NewInvestigation;
import com.cyralor.onerx.model.prescription.medicine.DoctorMedicineReference;
import com.cyralor.onerx.model.prescription.medicine.DoctorMedicineReferenceResponse;
import com.cyralor.onerx.model.prescription.procedure.NewProcedure;
import com.cyralor.onerx.model.prescription.procedure.ProcedureDetails;
import com.cyralor.onerx.model.prescription.procedure.ProcedureResponse;
import com.cyralor.onerx.model.prescription.symptom.NewSymptom;
import com.cyralor.onerx.model.prescription.symptom.SymptomDetails;
import com.cyralor.onerx.model.prescription.symptom.SymptomResponse;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.service.component.PrescriptionConfigComponent;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.InputStream;
import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.stereotype.Service;

@Path("/v1/doctors/prescription-configuration")
@Service
@Produces(value = { MediaType.APPLICATION_JSON })
@Consumes(value = { MediaType.APPLICATION_JSON })
@Api(value = "Configuration Service", produces = MediaType.APPLICATION_JSON)
public class DoctorPrescriptionConfigService extends UserContext {

	// Injected by the bean name "prescriptionConfigComponent", so renaming that bean breaks
	// injection. Every handler in the class calls this field, so it must be set before any request
	// arrives or each call fails with a NullPointerException.
	@Resource(name = "prescriptionConfigComponent")
	private PrescriptionConfigComponent prescriptionConfigComponent;

	// Adds one diagnosis to the caller's quick-reference list and echoes back what the component
	// stored. The request body is bound from JSON into NewDiagnosis by the class-level @Consumes.
	@POST
	@Path("/diagnosis")
	@ApiOperation(value = "Add diagnosis to quick reference list", response = DiagnosisResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Diagnosis added successfully.", response = DiagnosisResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DiagnosisResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DiagnosisResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DiagnosisResponse.class) })
	public Response addDiagnosis(final NewDiagnosis newDiagnosis) throws UserInputException, SystemException, ForbiddenAccessException {
		// The owner id comes from the request context through getDoctorId(), never from a field of
		// the payload. A client therefore cannot name another doctor in the body.
		DiagnosisDetails diagnosisDetails = prescriptionConfigComponent.addDiagnosisForQuickReference(newDiagnosis, getDoctorId());
		// Every success response built in this class passes null as the second constructor
		// argument. Keep new endpoints consistent with that shape.
		DiagnosisResponse response = new DiagnosisResponse(diagnosisDetails, null);
		return Response.ok(response).build();
	}

	// Uses POST rather than GET because the paging and filter criteria travel as a JSON
	// DataTableSearchRequest body. The same pattern is used for every list type.
	@POST
	@Path("/diagnosis/search")
	@ApiOperation(value = "Search diagnosis in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Diagnosis added successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response searchDiagnosis(final DataTableSearchRequest dataTableRequest) throws UserInputException, SystemException, ForbiddenAccessException {
		// The component already returns a DataTableResponse, so it is sent back as is. Unlike the
		// add endpoints, it gets no extra wrapper object.
		DataTableResponse<List<DiagnosisDetails>> dataTableResponse = prescriptionConfigComponent.searchDiagnosis(dataTableRequest, getDoctorId());
		return Response.ok(dataTableResponse).build();
	}

	// Removes one diagnosis entry by its numeric id, taken from the {id} path segment. A segment
	// that cannot be converted to int is rejected by JAX-RS before this method runs.
	@DELETE
	@Path("/diagnosis/{id}")
	@ApiOperation(value = "Delete diagnosis from quick reference list", response = BooleanResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Diagnosis deleted successfully.", response = BooleanResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
	public Response deleteDiagnosis(@PathParam("id") final int id) throws UserInputException, SystemException, ForbiddenAccessException {
		// Passes the caller's doctor id along with the entry id, so the component receives both
		// the owner and the target of the delete.
		prescriptionConfigComponent.deleteDiagnosis(id, getDoctorId());
		// Returns true whenever the component call returns normally. A failed delete can only be
		// reported by an exception, never by a false value.
		return Response.ok(new BooleanResponse(true, null)).build();
	}

	// Adds a symptom to the quick-reference list. It follows the same flow as addDiagnosis: the
	// JSON body is bound to NewSymptom, stored under the caller's doctor id, and the stored
	// details are returned.
	@POST
	@Path("/symptoms")
	@ApiOperation(value = "Add symptoms to quick reference list", response = SymptomResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Symptoms added successfully.", response = SymptomResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = SymptomResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = SymptomResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = SymptomResponse.class) })
	public Response addSymptom(final NewSymptom symptom) throws UserInputException, SystemException, ForbiddenAccessException {
		// The stored SymptomDetails, not the incoming NewSymptom, is what the client receives. Any
		// values the component fills in are therefore visible in the response.
		SymptomDetails symptomDetails = prescriptionConfigComponent.addSymptomsForQuickReference(symptom, getDoctorId());
		SymptomResponse response = new SymptomResponse(symptomDetails, null);
		return Response.ok(response).build();
	}

	// Searches the caller's symptom entries using the posted DataTableSearchRequest. The paged
	// result is returned unchanged.
	@POST
	@Path("/symptoms/search")
	@ApiOperation(value = "Search symptoms in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Symptoms added successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response searchSymptom(final DataTableSearchRequest dataTableRequest) throws UserInputException, SystemException, ForbiddenAccessException {
		// The search is bounded to the doctor id from the request context. The
		// DataTableSearchRequest itself carries no owner.
		DataTableResponse<List<SymptomDetails>> dataTableResponse = prescriptionConfigComponent.searchSymptoms(dataTableRequest, getDoctorId());
		return Response.ok(dataTableResponse).build();
	}

	// Deletes a symptom entry by path id on behalf of the current doctor. The confirmation is
	// always true, and errors come back only as exceptions.
	@DELETE
	@Path("/symptoms/{id}")
	@ApiOperation(value = "Delete symptom from quick reference list", response = BooleanResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Symptom deleted successfully.", response = BooleanResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
	public Response deleteSymptom(@PathParam("id") final int id) throws UserInputException, SystemException, ForbiddenAccessException {
		prescriptionConfigComponent.deleteSymptom(id, getDoctorId());
		return Response.ok(new BooleanResponse(true, null)).build();
	}

	// Adds a procedure or test entry. The component result, ProcedureDetails, is wrapped in a
	// ProcedureResponse in the same way as the other add endpoints.
	@POST
	@Path("/procedures")
	@ApiOperation(value = "Add procedures/tests to quick reference list", response = ProcedureResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Procedures added successfully.", response = ProcedureResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = ProcedureResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = ProcedureResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = ProcedureResponse.class) })
	public Response addProcedures(final NewProcedure procedure) throws UserInputException, SystemException, ForbiddenAccessException {
		// Delegates storage to addProcedureForQuickReference with the context doctor id as owner.
		ProcedureDetails pd = prescriptionConfigComponent.addProcedureForQuickReference(procedure, getDoctorId());
		ProcedureResponse response = new ProcedureResponse(pd, null);
		return Response.ok(response).build();
	}

	// Pages through the caller's procedure entries according to the posted DataTableSearchRequest.
	@POST
	@Path("/procedures/search")
	@ApiOperation(value = "Search tests in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Tests searched successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response searchProcedures(final DataTableSearchRequest dataTableRequest) throws UserInputException, SystemException, ForbiddenAccessException {
		// The result type is a DataTableResponse holding a List of ProcedureDetails, serialised
		// directly to JSON.
		DataTableResponse<List<ProcedureDetails>> dataTableResponse = prescriptionConfigComponent.searchProcedures(dataTableRequest, getDoctorId());
		return Response.ok(dataTableResponse).build();
	}

	// Deletes one procedure entry identified by the int path id for the current doctor.
	@DELETE
	@Path("/procedures/{id}")
	@ApiOperation(value = "Delete procedure from quick reference list", response = BooleanResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Procedure deleted successfully.", response = BooleanResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
	public Response deleteProcedure(@PathParam("id") final int id) throws UserInputException, SystemException, ForbiddenAccessException {
		// Any failure in the component surfaces as one of the declared exceptions. Reaching the
		// next line means the call completed.
		prescriptionConfigComponent.deleteProcedure(id, getDoctorId());
		return Response.ok(new BooleanResponse(true, null)).build();
	}

	// Adds an investigation entry for the current doctor and returns the stored details.
	@POST
	@Path("/investigations")
	@ApiOperation(value = "Add investigation to quick reference list", response = InvestigationResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Investigation added successfully.", response = InvestigationResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = InvestigationResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = InvestigationResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = InvestigationResponse.class) })
	public Response addInvestigation(final NewInvestigation investigation) throws UserInputException, SystemException, ForbiddenAccessException {
		// The local named id holds the InvestigationDetails returned by the component, not a
		// numeric identifier. It is only passed into the response wrapper.
		InvestigationDetails id = prescriptionConfigComponent.addInvestigationForQuickRefrence(investigation, getDoctorId());
		InvestigationResponse response = new InvestigationResponse(id, null);
		return Response.ok(response).build();
	}

	// Searches the caller's investigations. The request body shapes paging and filtering, and the
	// doctor id limits the owner.
	@POST
	@Path("/investigations/search")
	@ApiOperation(value = "Search investigations in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Investigations searched successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response searchInvestigations(final DataTableSearchRequest dataTableRequest) throws UserInputException, SystemException, ForbiddenAccessException {
		// Passes the search request and the context doctor id to searchInvestigations and returns
		// its DataTableResponse without change.
		DataTableResponse<List<InvestigationDetails>> dataTableResponse = prescriptionConfigComponent.searchInvestigations(dataTableRequest, getDoctorId());
		return Response.ok(dataTableResponse).build();
	}

	// Deletes one investigation by its path id for the current doctor.
	@DELETE
	@Path("/investigations/{id}")
	@ApiOperation(value = "Delete investigation from quick reference list", response = BooleanResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Investigations deleted successfully.", response = BooleanResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
	public Response deleteInvestigation(@PathParam("id") final int id) throws UserInputException, SystemException, ForbiddenAccessException {
		// The entry id and the context doctor id go to the component together. This handler does
		// nothing with the id itself apart from passing it on.
		prescriptionConfigComponent.deleteInvestigation(id, getDoctorId());
		return Response.ok(new BooleanResponse(true, null)).build();
	}

	// Adds an advise entry to the quick-reference list. Its flow matches the other add endpoints:
	// bind NewAdvise, store it under the context doctor id, and return the stored AdviseDetails.
	@POST
	@Path("/advises")
	@ApiOperation(value = "Add advises to quick reference list", response = AdviseResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Advise added successfully.", response = AdviseResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = AdviseResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = AdviseResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = AdviseResponse.class) })
	public Response addAdvise(final NewAdvise advise) throws UserInputException, SystemException, ForbiddenAccessException {
		// Calls addAdviseForQuickRefrence. The method name is spelled that way on the component
		// and must match it exactly.
		AdviseDetails ad = prescriptionConfigComponent.addAdviseForQuickRefrence(advise, getDoctorId());
		AdviseResponse response = new AdviseResponse(ad, null);
		return Response.ok(response).build();
	}

	// Searches the caller's advise entries with the posted DataTableSearchRequest and returns the
	// paged list.
	@POST
	@Path("/advises/search")
	@ApiOperation(value = "Search advises in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Advises searched successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response searchAdvise(final DataTableSearchRequest dataTableRequest) throws UserInputException, SystemException, ForbiddenAccessException {
		// The generic type here is List of AdviseDetails. The element type differs per list type
		// while the wrapper stays the same.
		DataTableResponse<List<AdviseDetails>> dataTableResponse = prescriptionConfigComponent.searchAdvise(dataTableRequest, getDoctorId());
		return Response.ok(dataTableResponse).build();
	}

	// Removes an advise entry by path id for the current doctor and confirms with true.
	@DELETE
	@Path("/advises/{id}")
	@ApiOperation(value = "Delete advise from quick reference list", response = BooleanResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Advises deleted successfully.", response = BooleanResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
	public Response deleteAdvise(@PathParam("id") final int id) throws UserInputException, SystemException, ForbiddenAccessException {
		prescriptionConfigComponent.deleteAdvise(id, getDoctorId());
		return Response.ok(new BooleanResponse(true, null)).build();
	}

	// Adds a medicine to the quick-reference list. Unlike the other list types, the same
	// DoctorMedicineReference type serves as both input and output.
	@POST
	@Path("/medicines")
	@ApiOperation(value = "Add medicines in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Medicine added successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response addMedicine(final DoctorMedicineReference doctorMedicineReference) throws UserInputException, SystemException, ForbiddenAccessException {
		// The returned DoctorMedicineReference is the component's result and may differ from the
		// object that was sent in. That result is what gets wrapped for the client.
		DoctorMedicineReference data = prescriptionConfigComponent.addMedicine(doctorMedicineReference, getDoctorId());
		DoctorMedicineReferenceResponse response = new DoctorMedicineReferenceResponse(data, null);
		return Response.ok(response).build();
	}

	// Searches the caller's medicine references. The paged list holds DoctorMedicineReference
	// items directly, not a separate details type.
	@POST
	@Path("/medicines/search")
	@ApiOperation(value = "Search medicines in quick reference list", response = DataTableResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Medicine searched successfully.", response = DataTableResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = DataTableResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class) })
	public Response searchMedicine(final DataTableSearchRequest dataTableRequest) throws UserInputException, SystemException, ForbiddenAccessException {
		// Returns the component's DataTableResponse as is, bounded to the context doctor id.
		DataTableResponse<List<DoctorMedicineReference>> dataTableResponse = prescriptionConfigComponent.searchMedicine(dataTableRequest, getDoctorId());
		return Response.ok(dataTableResponse).build();
	}

	// Deletes a medicine reference by path id for the current doctor. The confirmation is true on
	// a normal return.
	@DELETE
	@Path("/medicines/{id}")
	@ApiOperation(value = "Delete medicine from quick reference list", response = BooleanResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Medicine deleted successfully.", response = BooleanResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
	public Response deleteMedicine(@PathParam("id") final int id) throws UserInputException, SystemException, ForbiddenAccessException {
		prescriptionConfigComponent.deleteMedicine(id, getDoctorId());
		return Response.ok(new BooleanResponse(true, null)).build();
	}

	// Uploads the prescription template image. The method-level @Consumes overrides the class JSON
	// setting, so clients must send multipart/form-data with a part named image.
	@POST
	@Path("/visuals/template")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Add prescription template", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription template added successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response addTemplate(@FormDataParam("image") final InputStream uploadedInputStream,
			@FormDataParam("image") final FormDataContentDisposition fileDetail) throws UserInputException, SystemException, ForbiddenAccessException {
		// The stream, its metadata and the context doctor id go to the component, which returns a
		// string. The handler sends that string back to the client as the StringResponse payload.
		String url = prescriptionConfigComponent.addTemplate(uploadedInputStream, fileDetail, getDoctorId());
		StringResponse response = new StringResponse(url, null);
		return Response.ok(response).build();
	}

	// Removes the current doctor's template. It takes no request body and no id, because the
	// target is found only from the doctor id.
	@DELETE
	@Path("/visuals/template")
	@ApiOperation(value = "Delete prescription template", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription template deleted successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response deleteTemplate() throws UserInputException, SystemException, ForbiddenAccessException {
		prescriptionConfigComponent.deleteTemplate(getDoctorId());
		// The response carries a fixed confirmation text rather than data from the component.
		StringResponse response = new StringResponse("Prescription template deleted successfully.", null);
		return Response.ok(response).build();
	}

	// Uploads the prescription header image as multipart/form-data. Like the template upload, it
	// reads the image part as both a stream and its disposition.
	@POST
	@Path("/visuals/header")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Add prescription header", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription header deleted successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response addHeader(@FormDataParam("image") final InputStream uploadedInputStream,
			@FormDataParam("image") final FormDataContentDisposition fileDetail) throws UserInputException, SystemException, ForbiddenAccessException {
		// The component receives the image for the context doctor and returns a string. That
		// string is returned to the client.
		String url = prescriptionConfigComponent.addHeader(uploadedInputStream, fileDetail, getDoctorId());
		StringResponse response = new StringResponse(url, null);
		return Response.ok(response).build();
	}

	// Deletes the current doctor's header, keyed only by the context doctor id, and replies with a
	// fixed message.
	@DELETE
	@Path("/visuals/header")
	@ApiOperation(value = "Delete prescription header", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription header deleted successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response deleteHeader() throws UserInputException, SystemException, ForbiddenAccessException {
		prescriptionConfigComponent.deleteHeader(getDoctorId());
		StringResponse response = new StringResponse("Prescription header deleted successfully.", null);
		return Response.ok(response).build();
	}

	// Deletes the current doctor's footer. It declares both JSON and multipart as accepted content
	// types, but it takes no entity parameter, so any request body is never read.
	@DELETE
	@Path("/visuals/footer")
	@Consumes(value = { MediaType.APPLICATION_JSON, MediaType.MULTIPART_FORM_DATA })
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Delete prescription footer", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription footer deleted successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response deleteFooter() throws UserInputException, SystemException, ForbiddenAccessException {
		// Identical in shape to the header and template deletes: the component call is keyed by
		// doctor id, and a fixed confirmation follows.
		prescriptionConfigComponent.deleteFooter(getDoctorId());
		StringResponse response = new StringResponse("Prescription footer deleted successfully.", null);
		return Response.ok(response).build();
	}

	// Uploads the footer image. No method-level @Produces is set here, so the class-level JSON
	// type applies to the reply.
	@POST
	@Path("/visuals/footer")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@ApiOperation(value = "Add prescription footer", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription footer added successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response addFooter(@FormDataParam("image") final InputStream uploadedInputStream,
			@FormDataParam("image") final FormDataContentDisposition fileDetail) throws UserInputException, SystemException, ForbiddenAccessException {
		// The string returned by addFooter is passed through to the client unchanged inside the
		// StringResponse.
		String url = prescriptionConfigComponent.addFooter(uploadedInputStream, fileDetail, getDoctorId());
		StringResponse response = new StringResponse(url, null);
		return Response.ok(response).build();
	}

	// Uploads a signature image. It is the only handler here that can act for a doctor other than
	// the caller, using the extra doctorId form field.
	@POST
	@Path("/visuals/signature")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Add prescription signature", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription signature added successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response addSignature(@FormDataParam("image") final InputStream uploadedInputStream,
			@FormDataParam("image") final FormDataContentDisposition fileDetail, @FormDataParam("doctorId") final String doctorId)
			throws UserInputException, SystemException, ForbiddenAccessException {
		// Defaults the target to the caller's own doctor id from the request context.
		String doctorIdContext = getDoctorId();
		// The submitted doctorId field replaces the default only when getRoleId() equals "1". For
		// every other role value the field is ignored. Putting the literal first means a null role
		// id gives false rather than a NullPointerException.
		if ("1".equalsIgnoreCase(getRoleId())) {
			// When the override applies, the form value goes to the component as it arrived.
			doctorIdContext = doctorId;
		}
		// The target id chosen above, either the context id or the form value, is what the
		// component stores the signature under.
		String url = prescriptionConfigComponent.addSignature(uploadedInputStream, fileDetail, doctorIdContext);
		StringResponse response = new StringResponse(url, null);
		return Response.ok(response).build();
	}

	// Deletes the signature image. Unlike the upload, it has no role-based override and always
	// targets the caller's own doctor id.
	@DELETE
	@Path("/visuals/signature")
	@ApiOperation(value = "Delete prescription signature", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription signature deleted successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response deleteSignature() throws UserInputException, SystemException, ForbiddenAccessException {
		prescriptionConfigComponent.deleteSignature(getDoctorId());
		StringResponse response = new StringResponse("Prescription signature deleted successfully.", null);
		return Response.ok(response).build();
	}

	// Replaces the prescription margins with the PrescriptionMargin bound from the JSON body. PUT
	// is used because it sets a single value per doctor rather than adding an entry.
	@PUT
	@Path("/visuals/margin")
	@ApiOperation(value = "Update prescription margins", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription margins updated successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response updatePrescriptionMargin(final PrescriptionMargin doctorPrescriptionConfigDetails) throws UserInputException, SystemException, ForbiddenAccessException {
		// The whole margin object and the context doctor id go to the component in one call. This
		// handler reads none of its fields.
		prescriptionConfigComponent.updatePrescriptionMargin(doctorPrescriptionConfigDetails, getDoctorId());
		StringResponse response = new StringResponse("Prescription margin updated successfully", null);
		return Response.ok(response).build();
	}

	// Sets whether prints use the uploaded template or the separate header and footer, as carried
	// in the UseTemplate body.
	@PUT
	@Path("/visuals/use-template")
	@ApiOperation(value = "Update prescription config to use either template or header footer", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription template added successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response updateUseTemplateConfg(final UseTemplate useTemplate) throws UserInputException, SystemException, ForbiddenAccessException {
		// Delegates to setUseTemplate and replies with a fixed text. The component's outcome is
		// not echoed back, so a client must read the configuration elsewhere to see the stored
		// value.
		prescriptionConfigComponent.setUseTemplate(useTemplate, getDoctorId());
		StringResponse response = new StringResponse("Prescription config updated successfully", null);
		return Response.ok(response).build();
	}

	// Updates which writing template type the doctor uses, from the TemplateType JSON body.
	@PUT
	@Path("/visuals/writing-template")
	@ApiOperation(value = "Update prescription writing template", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription wrinting template updated successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response updateWritingTemplateType(final TemplateType templateType) throws UserInputException, SystemException, ForbiddenAccessException {
		// Passes the TemplateType and the context doctor id to updatePrescriptionTemplateType,
		// followed by a fixed confirmation.
		prescriptionConfigComponent.updatePrescriptionTemplateType(templateType, getDoctorId());
		StringResponse response = new StringResponse("Prescription writing template type updated successfully", null);
		return Response.ok(response).build();
	}

	// Stores the print settings sent as a PrintConfig JSON body for the current doctor.
	@PUT
	@Path("/visuals/print")
	@ApiOperation(value = "Update prescription print config", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription print config updated successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response updatePrintConfig(final PrintConfig printConfig) throws UserInputException, SystemException, ForbiddenAccessException {
		// Delegation only: the component handles the settings, and this line's result is not
		// inspected.
		prescriptionConfigComponent.updatePrintConfig(printConfig, getDoctorId());
		StringResponse response = new StringResponse("Prescription print config updated successfully", null);
		return Response.ok(response).build();
	}

	// Stores the vital sign settings sent as a VitalConfig JSON body for the current doctor.
	@PUT
	@Path("/visuals/vitals")
	@ApiOperation(value = "Update prescription vital config", response = StringResponse.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Prescription vital config added successfully.", response = StringResponse.class),
			@ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = StringResponse.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class) })
	public Response updateVitalConfig(final VitalConfig vitalConfig) throws UserInputException, SystemException, ForbiddenAccessException {
		// Like the other PUT handlers, it passes the body and the context doctor id through and
		// always replies with a fixed success text when no exception is thrown.
		prescriptionConfigComponent.updateVitalConfig(vitalConfig, getDoctorId());
		StringResponse response = new StringResponse("Prescription vital config updated successfully", null);
		return Response.ok(response).build();
	}
}
