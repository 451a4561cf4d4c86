/*
 * Exposes the order REST API as a JAX-RS resource that Spring also manages as a bean. Each
 * endpoint is a thin adapter: it takes path, query or JSON body input, hands it to one injected
 * component (order, booking, prescription or cart), and wraps the result in a response with a
 * status code. No request state is kept in fields, only the injected collaborators. The only
 * ordering inside a method is preparing the input before the component call, such as forcing the
 * export flag, copying a request, or filling the order id from the path before validation. The
 * three prescription downloads pass the same template path and differ only in output format and
 * headers.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.common.model.ListResponseEntity;
import com.cyralor.onerx.framework.validator.AppointmentValidator;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.StringResponse;
import com.cyralor.onerx.model.cart.CreateCartOrderRequest;
import com.cyralor.onerx.model.cart.CreateCartResponse;
import com.cyralor.onerx.model.order.AudioVideoAuditDetails;
import com.cyralor.onerx.model.order.BookConsultationOrderRequest;
import com.cyralor.onerx.model.order.BookedConsultationOrderResponse;
import com.cyralor.onerx.model.order.BookedConsultationOrderResponseEntity;
import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.model.order.OrderResponse;
import com.cyralor.onerx.model.order.OrderResponseEntity;
import com.cyralor.onerx.model.order.OrderStatusResponse;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.model.order.OrderWebhookResponse;
import com.cyralor.onerx.model.order.OrderWebhookResponseEntity;
import com.cyralor.onerx.model.order.SearchOrderResponseEntity;
import com.cyralor.onerx.model.order.VideoConsultaionOrderResponse;
import com.cyralor.onerx.model.order.VideoConsultationOrderRequest;
import com.cyralor.onerx.model.order.VideoConsultationOrderResponseEntity;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.OrderSearchRequest;
import com.cyralor.onerx.service.component.OrderBookingComponent;
import com.cyralor.onerx.service.component.OrderComponent;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.component.cart.CartRequestComponent;
import com.cyralor.onerx.service.constant.OrderCancellationReasonEnum;
import com.cyralor.onerx.service.util.JpegCombiner;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Every route below is relative to /v1/orders, and JSON is produced and consumed unless a method
 * overrides it, as export and the prescription downloads do. A GET on the /{pharmacyOrderId}
 * template does not catch POST /search, /export or the consultation paths, because the HTTP
 * methods differ and JAX-RS ranks literal path segments ahead of templates.
 */
@Path("/v1/orders")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Order Service", produces = "application/json")
public class OrderService {

    /**
     * Bean looked up by the name orderComponent. It backs order creation, search, export, status,
     * details, cancel, both prioritize routes, resync, the video consultation path and delivery
     * marking.
     */
    @Resource(name = "orderComponent")
    private OrderComponent orderComponent;
    /**
     * Bean named orderBookingComponent. The book and reschedule consultation endpoints use it,
     * each only after the appointment validator has run.
     */
    @Resource(name = "orderBookingComponent")
    private OrderBookingComponent orderBookingComponent;
    /**
     * Bean named prescriptionComponent. It produces the PDF, HTML and JPEG prescription renderings
     * and the audio file entries for an order.
     */
    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;
    /**
     * The {@link CartRequestComponent} dependency injected
     */
    @Resource(name = "cartRequestComponent")
    private CartRequestComponent cartRequestComponent;

    /**
     * The {@link AppointmentValidator} dependency injected
     */
    @Resource(name = "appointmentValidator")
    private AppointmentValidator appointmentValidator;

    /**
     * Saves the order and creates its prescription in a single component call. It then answers 202
     * Accepted with the entity wrapped in an OrderResponse whose second argument is null. Invalid
     * or forbidden input reaches the client only through the declared exceptions, since nothing in
     * this method catches them.
     */
    @POST
    @ApiOperation(value = "Create Order", response = OrderResponse.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "Draft Prescription created successfully.", response = OrderResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = OrderResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OrderResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OrderResponse.class)})
    public Response createOrder(final OrderRequest orderRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // save the order and create its prescription
        OrderResponseEntity orderResponseEntity = orderComponent.saveOrderAndCreatePrescription(orderRequest);
        return Response.accepted(new OrderResponse(orderResponseEntity, null)).build();
    }

    @POST
    @Path("/create-cart")
    @ApiOperation(value = "Create a cart from a handwritten prescription",
            notes = "The prescription files go in documentLinks; pincode is optional and, when given,"
                    + " limits the vendor's medicine search to it. A 1Rx pharmacist builds the cart and"
                    + " it is sent to the vendor's update cart webhook endpoint.",
            response = CreateCartResponse.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "Request accepted.", response = CreateCartResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs."),
            @ApiResponse(code = 403, message = "AccessForbidden"),
            @ApiResponse(code = 500, message = "Internal server error.")})
    public Response createCart(final CreateCartOrderRequest request)
            throws UserInputException, SystemException {
        // The body goes straight to the cart component with no checks in this method. The result
        // is answered with 202 Accepted inside a GenericResponseEntity that has a null second
        // argument.
        CreateCartResponse response = cartRequestComponent.createCart(request);
        return Response.accepted(new GenericResponseEntity<>(response, null)).build();
    }

    /**
     * Enquire about all the Orders in PRx
     *
     * @param orderRequest The order search request
     * @return A Response containing the matching orders
     * @throws UserInputException
     * @throws ForbiddenAccessException
     * @throws SystemException
     */
    @POST
    @Path("/search")
    @ApiOperation(value = "Get Orders List", response = OrderResponse.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "List of Orders fetched successfully.", response = OrderResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = OrderResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OrderResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OrderResponse.class)})
    public Response getOrders(final OrderSearchRequest orderRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The component interprets the search filters and paging.
        DataTableResponse<List<SearchOrderResponseEntity>> searchOrderResponse = orderComponent.getOrdersList(orderRequest);

        // Unlike most endpoints here, the DataTableResponse is sent as is, not wrapped in a
        // response envelope, and the status is 200 OK.
        return Response.ok(searchOrderResponse).build();
    }


    /**
     * Export searched order list to an Excel file
     *
     * @param orderRequest The order search request containing filters and export flag.
     * @return A Response containing the generated Excel file as an attachment.
     * @throws UserInputException If there's an error with user input.
     * @throws ForbiddenAccessException No Permission Exception
     * @throws SystemException General exception for system issues
     * @throws IOException  exception for IOs
     */
    @POST
    @Path("/export")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    @ApiOperation(value = "Export Searched Order List", response = OrderResponse.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "List of Orders fetched successfully.", response = OrderResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = OrderResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OrderResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OrderResponse.class)
    })
    public Response exportOrders(final OrderSearchRequest orderRequest)
            throws UserInputException, SystemException, ForbiddenAccessException, SystemException, IOException {
        // The export flag is forced on before the search runs, overwriting whatever the client
        // sent. The component therefore always receives this request marked as an export.
        orderRequest.setIsExport(true);

        Workbook workbook = orderComponent.exportOrdersList(orderRequest);
        // The whole workbook is serialized into memory and sent as one byte array, so the response
        // holds the complete file and nothing is streamed. The attachment name in the header is
        // the same for every export.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        byte[] excelData = out.toByteArray();

        return Response.ok(excelData)
                .header("Content-Disposition", "attachment; filename=\"order_status_report.xlsx\"")
                .build();
    }


    @GET
    @Path("/{pharmacyOrderId}/download-prescription")
    @ApiOperation(value = "Download Prescription in Pdf", notes = "Download  Prescription by its order code.",
            response = javax.ws.rs.core.Response.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Successful file download"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid order code"),
            @ApiResponse(code = 404, message = "Order not found"),
            @ApiResponse(code = 500, message = "Internal server error")
    })
    public Response downloadPrescriptionByOrderId(
            @PathParam("pharmacyOrderId") final String vendorPrescriptionRefrenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // Generate the PDF
        Object fileStream = prescriptionComponent.downloadPrescriptionByVendorPrescriptionReferenceId(vendorPrescriptionRefrenceId,"prescription/prescription-short");

        // A null result makes the method return null, which JAX-RS sends as an empty 204 No
        // Content response with no file.
        if (fileStream == null) {
            // Order not found
            return null;
        }

        // The download name is the path id with .pdf appended, so reference id ABC123 gives
        // ABC123.pdf. The same template path, prescription/prescription-short, is used by the HTML
        // and JPEG endpoints below.
        String fileName = vendorPrescriptionRefrenceId + ".pdf";

        return Response.ok(fileStream)
                .type("application/pdf")
                .header("content-disposition", "attachment; filename = " + fileName)
                .build();
    }

    @GET
    @Path("/{pharmacyOrderId}/download-html-prescription")
    @ApiOperation(value = "Get Html Prescription", notes = "Get Html Prescription by order code.",
            response = javax.ws.rs.core.Response.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Successful generate html prescription"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid order code"),
            @ApiResponse(code = 404, message = "Order not found"),
            @ApiResponse(code = 500, message = "Internal server error")
    })
    public Response getHtmlPrescriptionByOrderId(
            @PathParam("pharmacyOrderId") final String vendorPrescriptionRefrenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // Generate the HTML
        String htmlConent = prescriptionComponent
                .downloadHtmlPrescriptionByVendorPrescriptionReferenceId(vendorPrescriptionRefrenceId, "prescription/prescription-short");

        // A null HTML string is handled like a missing order. The method returns null, and JAX-RS
        // answers 204 with no body.
        if (htmlConent == null) {
            // Order not found
            return null;
        }

        // The HTML is returned inline as text/html with no content-disposition header, so a
        // browser shows it rather than saving it as a file.
        return Response.ok(htmlConent, MediaType.TEXT_HTML_TYPE)
                .build();
    }

    @GET
    @Path("/{pharmacyOrderId}/download-jpeg-prescription")
    @ApiOperation(value = "Get Prescription in jpg format", notes = "Get jpeg Prescription by order code.",
            response = javax.ws.rs.core.Response.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Successful generate jpeg prescription"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid order code"),
            @ApiResponse(code = 404, message = "Order not found"),
            @ApiResponse(code = 500, message = "Internal server error")
    })
    public Response getJpegPrescriptionByOrderId(
            @PathParam("pharmacyOrderId") final String vendorPrescriptionReferenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // Generate the JPEG pages
        List<byte[]> jpegPages = prescriptionComponent
                .downloadJpegPrescriptionByVendorPrescriptionReferenceId(vendorPrescriptionReferenceId, "prescription/prescription-short");

        // CollectionUtils.isEmpty is true both for a null list and for an empty list. Either case
        // returns null (an empty 204 response) before the combiner is reached with nothing to
        // stack.
        if (CollectionUtils.isEmpty(jpegPages)) {
            // Order not found
            return null;
        }

        // Stack the pages into one image
        Object combinedJpeg = JpegCombiner.combineJpegsVertically(jpegPages);

        // For example, three rendered pages for reference id ABC123 become one tall image
        // downloaded as ABC123.jpg. Whatever object the combiner returns is handed to JAX-RS as
        // the entity.
        String fileName = vendorPrescriptionReferenceId + ".jpg";

        // The second argument of Response.ok sets the media type to image/jpeg, so no separate
        // type call is needed as in the PDF endpoint.
        return Response.ok(combinedJpeg, "image/jpeg")
                .header("content-disposition", "attachment; filename = " + fileName)
                .build();
    }



    @GET
    @Path("/{pharmacyOrderId}/status")
    @ApiOperation(value = "Get Order Status", response = OrderStatusResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order status returned successfully.", response = OrderStatusResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = OrderStatusResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OrderStatusResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OrderStatusResponse.class)})
    public Response getOrderStatus(@PathParam("pharmacyOrderId") final String vendorPrescriptionRefrenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // The path segment is looked up as a vendor prescription reference id. The returned status
        // entity is adjusted in place before it is wrapped.
        OrderStatusResponseEntity orderStatusResponseEntity = orderComponent
                .getPrxStatusByVendorPrescriptionReferenceId(vendorPrescriptionRefrenceId);
        // Only a status equal to Canceled, compared ignoring case, is rewritten. For example,
        // canceled or CANCELED becomes CANCELLED and gets a cancel code. Any other status,
        // including one already spelled CANCELLED, passes through with its cancel code untouched.
        if ("Canceled".equalsIgnoreCase(orderStatusResponseEntity.getStatus())) {
            orderStatusResponseEntity.setStatus("CANCELLED");
            // The cancel code is the enum name matched to the entity's reason text.
            // OrderCancellationReasonEnum.getNameFromReason decides the result for a reason it
            // does not recognise.
            orderStatusResponseEntity
                    .setOrderCancelCode(OrderCancellationReasonEnum.getNameFromReason(orderStatusResponseEntity.getReason()));
        }
        return Response.ok(new OrderStatusResponse(orderStatusResponseEntity, null)).build();

    }

    @GET
    @Path("/{pharmacyOrderId}")
    @ApiOperation(value = "Get Order details", response = OrderWebhookResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order details returned successfully.", response = OrderWebhookResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = OrderWebhookResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OrderWebhookResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OrderWebhookResponse.class)})
    public Response getOrderDetails(@PathParam("pharmacyOrderId") final String vendorPrescriptionRefrenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // The order details come back as a webhook-shaped entity and are returned under 200 OK,
        // wrapped with a null second argument.
        OrderWebhookResponseEntity orderWebhookResponseEntity = orderComponent
                .getOrderDetails(vendorPrescriptionRefrenceId);

        return Response.ok(new OrderWebhookResponse(orderWebhookResponseEntity, null)).build();

    }

    @PUT
    @Path("/{pharmacyOrderId}/cancel")
    @ApiOperation(value = "Cancel Order", response = BooleanResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order canceled successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response cancelOrder(@PathParam("pharmacyOrderId") final String vendorPrescriptionRefrenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // The response is a fixed true once the component returns. A failed cancel surfaces only
        // as one of the declared exceptions, never as false.
        orderComponent.cancelOrder(vendorPrescriptionRefrenceId);

        return Response.ok(new BooleanResponse(true, null)).build();

    }

    @POST
    @Path("/{pharmacyOrderId}/prioritize")
    @ApiOperation(value = "Prioritize Order", response = BooleanResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order prioritized successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response prioritizeOrder(
            @PathParam("pharmacyOrderId") final String vendorPrescriptionReferenceId,
            @QueryParam("alternatePhone") final String alternatePhone)
            throws UserInputException, SystemException, ForbiddenAccessException {

        // alternatePhone is an optional query parameter. When it is absent, JAX-RS passes null and
        // the component decides how to treat it.
        orderComponent.prioritizeOrder(vendorPrescriptionReferenceId, alternatePhone);

        return Response.ok(new BooleanResponse(true, null)).build();

    }

    @POST
    @Path("/{prescriptionId}/prioritize-by-rxid")
    @ApiOperation(value = "Prioritize Order", response = BooleanResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order prioritized successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response prioritizeOrderByPrescriptionId(
            @PathParam("prescriptionId") final String prescriptionId,
            @QueryParam("alternatePhone") final String alternatePhone)
            throws UserInputException, SystemException, ForbiddenAccessException {

        // This follows the same flow as prioritizeOrder, but the order is identified by the
        // prescription id in the path instead of the pharmacy order id.
        orderComponent.prioritizeOrderByPrescriptionId(prescriptionId, alternatePhone);

        return Response.ok(new BooleanResponse(true, null)).build();

    }



    @POST
    @Path("/{pharmacyOrderId}/resync")
    @ApiOperation(value = "Resent the webhooks for the approved order", response = BooleanResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order webhooks sent successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response retriggerWebhook(@PathParam("pharmacyOrderId") final String vendorPrescriptionRefrenceId)
            throws UserInputException, SystemException, ForbiddenAccessException, IOException {

        // Asks the component to send the order's webhooks again. As with cancel, success is
        // reported as a fixed true, and failures arrive only as exceptions.
        orderComponent.retriggerWebhook(vendorPrescriptionRefrenceId);

        return Response.ok(new BooleanResponse(true, null)).build();

    }

    @POST
    @Path("/video-consultation")
    @ApiOperation(value = "Create Video Consultation Request From Quick Commerce order", response = VideoConsultaionOrderResponse.class, notes = "This api has been deprecated. Use Create Order api")
    @Deprecated
    @ApiResponses({
            @ApiResponse(code = 202, message = "Request accepted successfully.", response = VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = VideoConsultaionOrderResponse.class)})
    public Response createVideoConsultationOrder(final VideoConsultationOrderRequest videoConsultationOrderRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The legacy video request is converted into the general OrderRequest, so this endpoint
        // reuses the order creation flow.
        OrderRequest orderRequest = new OrderRequest();
        // Spring BeanUtils.copyProperties copies each readable property of the video request to a
        // writable property of the same name and compatible type. Properties with no counterpart
        // are skipped, and OrderRequest fields with no source keep their defaults.
        BeanUtils.copyProperties(videoConsultationOrderRequest,orderRequest);
        // Unlike createOrder, this path calls the WithVideoUrl variant, whose result is a
        // VideoConsultationOrderResponseEntity. That entity is wrapped without a second argument
        // and sent with 202 Accepted.
        VideoConsultationOrderResponseEntity orderResponseEntity = orderComponent.saveOrderAndCreatePrescriptionWithVideoUrl(orderRequest);
        return Response.accepted(new VideoConsultaionOrderResponse(orderResponseEntity)).build();
    }

    @POST
    @Path("/{pharmacyOrderId}/mark-delivered")
    @ApiOperation(value = "Update Order Delivery Status", response = BooleanResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Order Delivery status updated successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response markOrderDelivered(
            @PathParam("pharmacyOrderId") final String vendorPrescriptionReferenceId,
            @QueryParam("delivered") @DefaultValue("true") final Boolean delivered)
            throws UserInputException {
        // delivered defaults to true when the query parameter is absent. A supplied value goes
        // through Boolean parsing, so delivered=false, or any text other than true in any letter
        // case, yields false. The response reports true whichever value was applied.
        orderComponent.markOrderDelivered(vendorPrescriptionReferenceId, delivered);
        return Response.ok(new BooleanResponse(true, null)).build();
    }
    @POST
    @Path("/book-consultation")
    @ApiOperation(value = "Book Consultation Request From Quick Commerce order",
            response = VideoConsultaionOrderResponse.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "Request accepted successfully.",
                    response = VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response =
                    VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response =
                    VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = VideoConsultaionOrderResponse.class)})
    public Response bookConsultationOrder(final BookConsultationOrderRequest request)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Validation runs before any booking work. Its return value is not read here, so only an
        // exception from the validator stops the request.
        appointmentValidator.isValidBookConsultationOrderRequest(request);
        BookedConsultationOrderResponseEntity orderResponseEntity =
                orderBookingComponent.bookConsultationOrder(request);
        return Response.accepted(new BookedConsultationOrderResponse(orderResponseEntity)).build();
    }

    @PUT
    @Path("/{pharmacyOrderId}/reschedule-consultation")
    @ApiOperation(value = "Reschedule Consultation Request From Quick Commerce order",
            response = VideoConsultaionOrderResponse.class)
    @ApiResponses({
            @ApiResponse(code = 202, message = "Request accepted successfully.",
                    response = VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response =
                    VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response =
                    VideoConsultaionOrderResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = VideoConsultaionOrderResponse.class)})
    public Response rescheduleConsultationOrder(
            @PathParam("pharmacyOrderId") final String pharmacyOrderId,
            final BookConsultationOrderRequest request)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The path id is written into the request before validation, so it overrides any
        // pharmacyOrderId in the body. Both the validator and the reschedule call then see the
        // path value, and the same validator as for a new booking is reused.
        request.setPharmacyOrderId(pharmacyOrderId);
        appointmentValidator.isValidBookConsultationOrderRequest(request);
        // The reschedule goes through the booking component with the full request. It returns the
        // same response type as a fresh booking, under 202 Accepted.
        BookedConsultationOrderResponseEntity orderResponseEntity =
                orderBookingComponent.rescheduleConsultationOrder(request);
        return Response.accepted(new BookedConsultationOrderResponse(orderResponseEntity)).build();
    }

    @GET
    @Path("/{pharmacyOrderId}/call/audio")
    @ApiOperation(value = "Get Order Audio Files Url", response = javax.ws.rs.core.Response.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Audio File Urls fetched successfully.",
                    response = ListResponseEntity.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden",
                    response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = StringResponse.class)})
    public Response getOrderAudioFileUrls(@PathParam("pharmacyOrderId") final String pharmacyOrderId)
            throws UserInputException {
        // The path id is passed as the order id to fetch the audit entries for the order's call
        // audio. The list is wrapped in a ListResponseEntity and sent with 200 OK, even when it is
        // empty.
        List<AudioVideoAuditDetails> auditUrlDetails = prescriptionComponent.getPrescriptionAudioFileUrlsByOrderId(pharmacyOrderId);
        return Response.ok(new ListResponseEntity(auditUrlDetails)).build();
    }

}
