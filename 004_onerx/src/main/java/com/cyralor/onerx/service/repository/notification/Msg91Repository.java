/*
 * Sends click-to-call requests, OTP messages, e-mails and WhatsApp template messages through the
 * MSG91 HTTP APIs, using the objectMapper and okHttpClient inherited from CommonC2CRepository.
 * Each WhatsApp sender builds a WhatsappRequest with a template name, optional namespace and
 * language, and one WhatsappComponent holding recipients and numbered body values, then passes it
 * to the private sendWhatsApp(WhatsappRequest), which serialises it and POSTs it with the authkey
 * header. The vendor-aware senders first read the vendor's integrated number and namespace through
 * CommonUtilityComponent and drop the message, with an info log, when either is blank. Most public
 * senders are @Async void methods, so callers going through the Spring proxy get no result and see
 * no failure; the HTTP helpers log errors and return null or a success=false response.
 */
package com.cyralor.onerx.service.repository.notification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.service.component.CommonUtilityComponent;
import com.cyralor.onerx.service.pojo.Msg91EmailMessage;
import com.cyralor.onerx.service.pojo.Msg91OtpMessage;
import com.cyralor.onerx.service.pojo.TwoWayCall;
import com.cyralor.onerx.service.pojo.TwoWayCallResponse;
import com.cyralor.onerx.service.pojo.TwoWayCallResponseData;
import com.cyralor.onerx.service.pojo.whatsapp.AppointmentNotificationVO;
import com.cyralor.onerx.service.pojo.whatsapp.WhatsappButtonParameterBody;
import com.cyralor.onerx.service.pojo.whatsapp.WhatsappComponent;
import com.cyralor.onerx.service.pojo.whatsapp.WhatsappParameterBody;
import com.cyralor.onerx.service.pojo.whatsapp.WhatsappRequest;
import com.cyralor.onerx.service.repository.SqlRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;

/**
 * Registered under BEAN_NAME so other beans can inject it by that name; the constant and the
 * annotation value must stay in step.
 */
@Repository(Msg91Repository.BEAN_NAME)
public class Msg91Repository extends CommonC2CRepository {

    private static final Logger log = LogManager.getLogger(Msg91Repository.class);

    public static final String BEAN_NAME = "msg91Repository";
    /**
     * Public so that other code can refer to the same WhatsApp OTP template that
     * sendWhatsappForOTP sends.
     */
    public static final String ONERX_PASSCODE = "otp_passcode_1rx";
    /**
     * Fixed in code, unlike the WhatsApp, OTP and e-mail endpoints below, which can be overridden
     * by properties and fall back to the default after the colon.
     */
    private static final String CLICK_TO_CALL_ENDPOINT = "https://control.msg91.com/api/v5/voice/call/ctc";
    @Value("${msg91.whatsapp.endpoint:https://api.msg91.com/api/v5/whatsapp/whatsapp-outbound-message/bulk/}")
    private String MSG91_WHATSAPP_END_POINT;
    @Value("${msg91.otp.endpoint:https://control.msg91.com/api/v5/otp}")
    private String MSG91_OTP_END_POINT;
    @Value("${msg91.email.endpoint:https://control.msg91.com/api/v5/email/send}")
    private String MSG91_EMAIL_END_POINT;
    private static final String AUTH_KEY_HEADER = "authkey";
    private static final String CONTENT_TYPE_HEADER = "content-type";
    private static final String ACCEPT_HEADER = "accept";
    private static final String ORDER_CANCELLATION_TEMPLATE = "order_cancel_update";
    /**
     * Prefix joined directly in front of every phone number passed to the WhatsApp senders, with
     * no separator; sendOTP writes the same digits as a literal instead of using this constant.
     */
    private static final String _91 = "91";
    private static final String EN = "en";
    /**
     * Log patterns whose single {} placeholder is filled with the vendor id when a vendor lookup
     * comes back blank.
     */
    private static final String INTEGRATED_NUMBER_NOT_CONFIGURED = "Integrated number not configured for vendor id {}";
    private static final String NAMESPACE_NOT_CONFIGURED = "namespace not configured for vendor id {}";
    /**
     * Sent as the authkey header on every request built here and passed to downloadAudioFile;
     * unlike the endpoint properties it has no default, so the property has to be supplied.
     */
    @Value("${msg91.auth.key}")
    private String msg91AuthKey;

    /**
     * Prefix to which the prescription id is appended by plain concatenation in
     * sendWhatsappForOrderHoldWithCallBack, so any path separator has to be part of this value.
     */
    @Value("${onerx.app.rx.callback.url}")
    private String callbackUrl;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    /**
     * Read through BooleanUtils.isTrue, so both false and an unset (null) value let calls go out;
     * only true stops them.
     */
    @Value("${c2c.call.disabled:false}")
    private Boolean callDisabled;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    /**
     * Serialises the call request, POSTs it to the click-to-call endpoint and maps the reply into
     * a TwoWayCallResponse; a serialisation or transport error gives success=false with no
     * message, while a parse error gives success=false carrying the exception message.
     */
    public TwoWayCallResponse initiate2WayCalling(final TwoWayCall twoWayCallVO )
    {
        if(BooleanUtils.isTrue(callDisabled)){
            // With calls disabled no HTTP request is made; the caller still gets success=true and
            // a freshly generated random UUID as the call id, so code that stores the id keeps
            // working.
            return TwoWayCallResponse.builder().success(true).data(new TwoWayCallResponseData(UUID.randomUUID().toString())).build();
        }
        // NON_NULL is applied to a copy of the inherited mapper, so null fields are omitted only
        // from this call body and other serialisations through the shared mapper are unaffected.
        String twoWayCallBodyString = null;
        try {
            twoWayCallBodyString = objectMapper.copy().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(twoWayCallVO);
        } catch (JsonProcessingException e) {
            log.error("Error while creating msg91 2 way calling",e);
            return TwoWayCallResponse.builder().success(false).build();
        }
        // Logs the request object's own toString, not the JSON that is actually sent.
        log.info("Call request for msg91:"+twoWayCallVO);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType,twoWayCallBodyString);
        Request request = new Request.Builder()
                .url(CLICK_TO_CALL_ENDPOINT)
                .method("POST", body)
                .addHeader(ACCEPT_HEADER, "application/json")
                .addHeader(CONTENT_TYPE_HEADER, "application/json")
                .addHeader(AUTH_KEY_HEADER, msg91AuthKey)
                .build();
        // The response is opened in try-with-resources, so process2WayCallingResponse has to read
        // the body inside this block, before the response is closed.
        try (Response response = okHttpClient.newCall(request).execute()) {
            return process2WayCallingResponse(response);
        } catch (Exception e) {
            log.error("Error while creating msg91 2 way calling",e);
            return TwoWayCallResponse.builder().success(false).build();
        }
    }

    /**
     * Reads the raw body, logs it, and lets Jackson map it onto TwoWayCallResponse, so success,
     * data and message come from the provider's JSON; any exception, including a missing body or
     * JSON that does not fit the type, becomes success=false with the exception message.
     */
    private TwoWayCallResponse process2WayCallingResponse(final Response response) {
        try {
            // string() consumes the whole body; it can be read only once, which is why the same
            // string is logged and then parsed.
            String responseBody = response.body().string();
            log.info("Call Response : {}", responseBody);
            return objectMapper.readValue(responseBody, TwoWayCallResponse.class);
        } catch (Exception e) {
            log.error("Error while parsing 2 way call response",e);
            return TwoWayCallResponse.builder().success(false).message(e.getMessage()).build();
        }
    }

    /**
     * Shared transport for every WhatsApp sender: serialises the request with the inherited mapper
     * and POSTs it with the accept, content-type and authkey headers. Returns null when
     * serialisation or the call fails; every caller in this class ignores the return value.
     */
    private Response sendWhatsApp(final WhatsappRequest whatsappRequest) {
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = null;
        try {
            body = RequestBody.create(mediaType, objectMapper.writeValueAsString(whatsappRequest));
        } catch (JsonProcessingException e1) {
            log.error("Error while sending whatsapp to user", e1);
            return null;
        }
        log.info ("whatsapp body {}", body);
        Request request = new Request.Builder()
                .url(MSG91_WHATSAPP_END_POINT)
                .method("POST", body)
                .addHeader(ACCEPT_HEADER, "application/json")
                .addHeader(CONTENT_TYPE_HEADER, "application/json")
                .addHeader(AUTH_KEY_HEADER, msg91AuthKey)
                .build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            return response;
        } catch (Exception e) {
            // Puts the template name in the error log so a failed send can be traced back to the
            // kind of message.
            String template = whatsappRequest.getPayload().getTemplate().getName();
            log.error("Error while sending whatsapp to user for template {}", template, e);
            return null;
        }
    }

    /**
     * Delegates to the inherited three-argument overload, supplying MSG91's header name and auth
     * key so the download is authenticated the same way as the other calls.
     */
    public byte[] downloadAudioFile(final String audioUrl) throws SystemException {
        return downloadAudioFile(audioUrl, AUTH_KEY_HEADER, msg91AuthKey);
    }

    /**
     * Looks up the doctors' contact numbers through SqlRepository and sends them the order
     * message; an empty id set does nothing silently, while an empty lookup result is logged
     * against the order id.
     */
    @Async
    public void sendWhatsAppToDoctor(final Set<String> doctorIds, final String patientName, final String orderId){
        if(CollectionUtils.isNotEmpty(doctorIds)) {
            List<String> contacts = sqlRepository.getDoctorContactNumber(doctorIds);
            if (CollectionUtils.isEmpty(contacts)){
                log.info("send whatsapp contact list is empty for orderId {} ", orderId);
                return;
            }
            // The numbers are passed on as SqlRepository returns them; unlike the other senders,
            // no "91" prefix is added here.
            sendWhatsApp(contacts, patientName, orderId);
        }
    }

    /**
     * Sends one separate WhatsApp request per notification, in the set's iteration order; a null
     * or empty set sends nothing.
     */
    @Async
    public void sendAppointmentReminderToPatient(final Set<AppointmentNotificationVO> notifications) {
        if(CollectionUtils.isNotEmpty(notifications)){
            for(AppointmentNotificationVO notification : notifications){
                sendAppointmentReminderWhatsApp(notification);
            }
        }
    }

    @Async
    public void sendAppointmentConfirmationToPatient(final AppointmentNotificationVO notification) {
        // A null notification is skipped quietly, so nothing is logged for it.
        if (notification != null) {
            sendAppointmentConfirmationWhatsAppPatient(notification);
        }
    }

    @Async
    public void sendAppointmentConfirmationToDoctor(final AppointmentNotificationVO notification) {
        if (notification != null) {
            sendAppointmentConfirmationWhatsAppDoctor(notification);
        }
    }

    /**
     * Builds the reminder template with three body values in a fixed order: patient name, doctor
     * name, start time.
     */
    private void sendAppointmentReminderWhatsApp(final AppointmentNotificationVO notification) {
        // A blank value means the vendor has no WhatsApp sender configured; the reminder is
        // dropped with an info log and no request is made.
        String integratedNumber = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.integrated.number");
        if(StringUtils.isBlank(integratedNumber)){
            log.info(INTEGRATED_NUMBER_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        // Checked only after the integrated number, so a vendor missing both is logged only for
        // the first.
        String namespace = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.namespace.id");
        if(StringUtils.isBlank(namespace)){
            log.info(NAMESPACE_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.setIntegrated_number(integratedNumber);
        whatsappRequest.getPayload().getTemplate().setName("appointment_reminder_to_patient");
        whatsappRequest.getPayload().getTemplate().setNamespace(namespace);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        // A fresh mutable list is set before adding, so the component holds exactly the one
        // recipient added below.
        wc.setTo(new ArrayList<>());
        // The prefix is joined without checking the stored number: a patientPhone of "12345" is
        // sent as "9112345", so a number already carrying the prefix would get it twice.
        wc.getTo().add(_91 + notification.getPatientPhone());
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(notification.getPatientName());
        wc.getComponents().getBody_2().setValue(notification.getDoctorName());
        wc.getComponents().getBody_3().setValue(notification.getStartTime());
        // The request ends up with exactly one component, and so one recipient.
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Chooses the video-call variant of the template whenever the notification has a non-blank
     * meeting link, and the plain variant otherwise; the patient receives it and the doctor is
     * named as the other party.
     */
    @Async
    public void sendAppointmentRescheduleToPatient(final AppointmentNotificationVO notification) {
        if (notification != null) {
            // Example: meetingLink "x" gives "appointment_reschedule_to_patient_vc"; a null or
            // whitespace link gives "appointment_reschedule_to_patient".
            sendAppointmentRescheduleWhatsApp(notification,
                    StringUtils.isNotBlank(notification.getMeetingLink()) ? "appointment_reschedule_to_patient_vc" : "appointment_reschedule_to_patient",
                    notification.getPatientPhone(), notification.getPatientName(), notification.getDoctorName());
        }
    }

    @Async
    public void sendAppointmentRescheduleToDoctor(final AppointmentNotificationVO notification) {
        if (notification != null) {
            // The same builder with the roles swapped: the doctor's phone receives it, the doctor
            // is addressed first and the patient is the other party.
            sendAppointmentRescheduleWhatsApp(notification, "appointment_reschedule_to_doctor",
                    notification.getDoctorPhone(), notification.getDoctorName(), notification.getPatientName());
        }
    }

    /**
     * Shared by both reschedule senders. It drops the message when the vendor's integrated number
     * or namespace is blank, and otherwise fills four body values: recipient name, other party's
     * name, previous start time, new start time.
     */
    private void sendAppointmentRescheduleWhatsApp(
            final AppointmentNotificationVO notification,
            final String templateName,
            final String toPhone,
            final String recipientName,
            final String otherPartyName) {
        String integratedNumber = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.integrated.number");
        if (StringUtils.isBlank(integratedNumber)) {
            log.info(INTEGRATED_NUMBER_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        String namespace = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.namespace.id");
        if (StringUtils.isBlank(namespace)) {
            log.info(NAMESPACE_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.setIntegrated_number(integratedNumber);
        whatsappRequest.getPayload().getTemplate().setName(templateName);
        whatsappRequest.getPayload().getTemplate().setNamespace(namespace);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + toPhone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().setBody_4(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(recipientName);
        wc.getComponents().getBody_2().setValue(otherPartyName);
        // Old and new start times go in as separate values so the template can show both; swapping
        // body_3 and body_4 would reverse them in the message.
        wc.getComponents().getBody_3().setValue(notification.getPreviousStartTime());
        wc.getComponents().getBody_4().setValue(notification.getStartTime());
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Same steps as the reminder: patient phone, with patient name, doctor name and start time in
     * the body. Only the template name differs, and it depends on the meeting link.
     */
    private void sendAppointmentConfirmationWhatsAppPatient(final AppointmentNotificationVO notification) {
        String integratedNumber = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.integrated.number");
        if(StringUtils.isBlank(integratedNumber)){
            log.info(INTEGRATED_NUMBER_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        String namespace = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.namespace.id");
        if(StringUtils.isBlank(namespace)){
            log.info(NAMESPACE_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.setIntegrated_number(integratedNumber);
        // A non-blank meeting link selects the video-call confirmation template; otherwise the
        // in-person one is used.
        whatsappRequest.getPayload().getTemplate().setName(StringUtils.isNotBlank(notification.getMeetingLink()) ? "appointment_confirm_to_patient_vc" : "appointment_confirm_to_patient");
        whatsappRequest.getPayload().getTemplate().setNamespace(namespace);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + notification.getPatientPhone());
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(notification.getPatientName());
        wc.getComponents().getBody_2().setValue(notification.getDoctorName());
        wc.getComponents().getBody_3().setValue(notification.getStartTime());
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Doctor-facing counterpart of the patient confirmation: it goes to the doctor's phone and
     * puts the doctor's name first and the patient's name second, the reverse of the patient
     * message.
     */
    private void sendAppointmentConfirmationWhatsAppDoctor(final AppointmentNotificationVO notification) {
        String integratedNumber = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.integrated.number");
        if(StringUtils.isBlank(integratedNumber)){
            log.info(INTEGRATED_NUMBER_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        String namespace = commonUtilityComponent.getVendorStringPropertyOrDefault(notification.getVendorId(), "@_@whatsapp.namespace.id");
        if(StringUtils.isBlank(namespace)){
            log.info(NAMESPACE_NOT_CONFIGURED, notification.getVendorId());
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.setIntegrated_number(integratedNumber);
        whatsappRequest.getPayload().getTemplate().setName("appointment_confirm_to_doctor");
        whatsappRequest.getPayload().getTemplate().setNamespace(namespace);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + notification.getDoctorPhone());
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(notification.getDoctorName());
        wc.getComponents().getBody_2().setValue(notification.getPatientName());
        wc.getComponents().getBody_3().setValue(notification.getStartTime());
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Sends to contacts supplied by the caller instead of looking them up; a null or empty list
     * returns without logging.
     */
    @Async
    public void sendWhatsAppToAdmin(final String patientName, final String orderId, final List<String> contacts){
        if (CollectionUtils.isEmpty(contacts)){
            return;
        }
        sendWhatsApp(contacts, patientName, orderId);
    }

    /**
     * Shared by the doctor and admin senders: all contacts share one component, so a single
     * request reaches every number, with patient name as body_1 and order id as body_2.
     */
    private void sendWhatsApp(final List<String> contacts, final String patientName, final String orderId){
        WhatsappRequest request = new WhatsappRequest();
        request.getPayload().getTemplate().getTo_and_components().add(new WhatsappComponent());
        // get(0) is the component added just above, the only entry in the list.
        request.getPayload().getTemplate().getTo_and_components().get(0).setTo(contacts);
        request.getPayload().getTemplate().getTo_and_components().get(0).getComponents().setBody_1(new WhatsappParameterBody());
        request.getPayload().getTemplate().getTo_and_components().get(0).getComponents().getBody_1().setValue(patientName);
        request.getPayload().getTemplate().getTo_and_components().get(0).getComponents().setBody_2(new WhatsappParameterBody());
        request.getPayload().getTemplate().getTo_and_components().get(0).getComponents().getBody_2().setValue(orderId);
        sendWhatsApp(request);
    }

    /**
     * Sends an OTP via MSG91's OTP API. Mobile, template id, OTP, its length, optional expiry and
     * unicode flag all go in the query string, and only otpMessage.getParams() is sent as the JSON
     * body. Returns null when serialising the params or making the call fails.
     */
    public Response sendOTP(final Msg91OtpMessage  otpMessage) {
        MediaType mediaType = MediaType.parse("application/json");
        StringBuilder sb = new StringBuilder();
        sb.append(MSG91_OTP_END_POINT);
        // Example: mobile "12345" is sent as mobile=9112345; the digits are written here as a
        // literal, not taken from the _91 constant.
        sb.append("?mobile=" ).append( "91" + otpMessage.getMobile());
        sb.append("&template_id=").append(otpMessage.getTemplateId());
        sb.append("&otp=").append(otpMessage.getOtp());
        // The length is derived from the OTP text, so "4821" sends otp_length=4. getOtp() is
        // dereferenced before any try block, so a null OTP throws to the caller instead of
        // returning null.
        sb.append("&otp_length=").append(otpMessage.getOtp().length());
        // Expiry is added only when present; intValue() drops any fraction, so 5.9 would be sent
        // as 5.
        if(otpMessage.getOtpExpiry() != null){
            sb.append("&otp_expiry=").append(otpMessage.getOtpExpiry().intValue());
        }
        sb.append("&unicode=").append(otpMessage.getUnicode());
        RequestBody body = null;
        try {
            body = RequestBody.create(mediaType, objectMapper.writeValueAsString(otpMessage.getParams()));
        } catch (JsonProcessingException e1) {
            log.error("Error while sending otp to user", e1);
            return null;
        }
        Request request = new Request.Builder()
            .url(sb.toString())
            .method("POST", body)
            .addHeader(ACCEPT_HEADER, "application/json")
            .addHeader(CONTENT_TYPE_HEADER, "application/json")
            .addHeader(AUTH_KEY_HEADER, msg91AuthKey)
            .build();
        // Success is only logged; a non-2xx response is returned to the caller just like a 2xx
        // one, so the caller must check the status itself.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if(response.isSuccessful()){
                log.info("Otp sent successfully");
            }
            return response;
        } catch (Exception e) {
            log.error("Error while sending otp to user", e);
            return null;
        }
    }

    /**
     * Serialises the whole Msg91EmailMessage as the JSON body and returns the provider's response
     * body as a string, or null when there is no body or any step fails.
     */
    public String sendEmail(final Msg91EmailMessage emailMessage) {
        try {
            String emailBody = objectMapper.writeValueAsString(emailMessage);

            MediaType mediaType = MediaType.parse("application/json");

            RequestBody body = RequestBody.create(mediaType, emailBody);

            Request request = new Request.Builder()
                    .url(MSG91_EMAIL_END_POINT)
                    .post(body)
                    .addHeader("accept", "application/json")
                    .addHeader("content-type", "application/json")
                    .addHeader("authkey", msg91AuthKey)
                    .build();
            try (Response response = okHttpClient.newCall(request).execute()) {
                if(response.isSuccessful()){
                    log.info("email sent successfully");
                }
                else {
                    // A failed status is logged as a warning but does not change the return path;
                    // the error body is still returned below.
                    log.warn("Email failed, status: {}", response.code() );
                }
                // Returning the body for non-2xx responses too lets the caller see the provider's
                // error payload.
                return response.body() != null ? response.body().string() : null;
            } catch (Exception e) {
                log.error("Error while sending otp to user", e);
                return null;
            }

        } catch (Exception e) {
            log.error("Error while sending mail via Msg91 to user", e);
        }
        return null;
    }

    /**
     * Tells the customer their order was cancelled because a call went unanswered. The only body
     * value is the order's creation time, formatted as day-month-year with a 12-hour clock and
     * AM/PM marker ("hh" and "a").
     */
    @Async
    public void sendWhatsappForOrderCancelltionDueToCallNotAnswered(final long createTimeMillis, final String vendorId, final String phone){
        String integratedNumber = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@whatsapp.integrated.number");
        if(StringUtils.isBlank(integratedNumber)){
            log.info(INTEGRATED_NUMBER_NOT_CONFIGURED, vendorId);
            return;
        }
        String namespace = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@whatsapp.namespace.id");
        if(StringUtils.isBlank(namespace)){
            log.info(NAMESPACE_NOT_CONFIGURED, vendorId);
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.setIntegrated_number(integratedNumber);
        whatsappRequest.getPayload().getTemplate().setName(ORDER_CANCELLATION_TEMPLATE);
        whatsappRequest.getPayload().getTemplate().setNamespace(namespace);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(DateTimeUtility.milliSecsToDateStringFormat(createTimeMillis, "dd-MM-yyyy hh:mm a"));
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * The template name is chosen by the caller; the only body value is a time one minute after
     * the moment this method runs.
     */
    @Async
    public void sendWhatsappForFirstHold(final String vendorId, final String phone, final String templateName) {
        String integratedNumber = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@whatsapp.integrated.number");
        if(StringUtils.isBlank(integratedNumber)){
            log.info(INTEGRATED_NUMBER_NOT_CONFIGURED, vendorId);
            return;
        }
        String namespace = commonUtilityComponent.getVendorStringPropertyOrDefault(vendorId, "@_@whatsapp.namespace.id");
        if(StringUtils.isBlank(namespace)){
            log.info(NAMESPACE_NOT_CONFIGURED, vendorId);
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.setIntegrated_number(integratedNumber);
        whatsappRequest.getPayload().getTemplate().setName(templateName);
        whatsappRequest.getPayload().getTemplate().setNamespace(namespace);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        // 60_000 ms is one minute, so the time shown is the current time plus one minute,
        // formatted like the cancellation message.
        wc.getComponents().getBody_1().setValue(DateTimeUtility.milliSecsToDateStringFormat(System.currentTimeMillis() + 60_000, "dd-MM-yyyy hh:mm a"));
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Unlike the vendor-aware senders, this does no vendor lookup and sets no integrated number or
     * namespace. Its four body values are pharmacy name, callback link, time and date, which are
     * strings passed through unchanged.
     */
    @Async
    public void sendWhatsappForOrderHoldWithCallBack(final String rxId, final String pharmacyName,
                                                     final String time, final String date, final String phone) {
        // Plain concatenation: a callbackUrl ending in "/rx/" and rxId "R1" give a link ending in
        // "/rx/R1".
        String url = callbackUrl + rxId;

        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().setName("order_hold");
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().setBody_4(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(pharmacyName);
        wc.getComponents().getBody_2().setValue(url);
        wc.getComponents().getBody_3().setValue(time);
        wc.getComponents().getBody_4().setValue(date);
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);

    }

    /**
     * Sends the prescription link to the patient using the given WhatsApp
     * template.
     *
     * Skips silently when {@code templateName} is blank.
     */
    @Async
    public void sendWhatsappForChemistPrescription(final String patientName, final String prescriptionUrl,
                                                    final String phone, final String chemistName,
                                                    final String templateName) {
        // The skip log keeps patient, chemist and link, so a message that was not sent can still
        // be traced.
        if (StringUtils.isBlank(templateName)) {
            log.info("Chemist prescription WhatsApp skipped (no template configured) \u2014 patient={} chemist={} url={}",
                patientName, chemistName, prescriptionUrl);
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().setName(templateName);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        // Body order is patient name, chemist name, prescription link, which differs from the
        // parameter order of the method.
        wc.getComponents().getBody_1().setValue(patientName);
        wc.getComponents().getBody_2().setValue(chemistName);
        wc.getComponents().getBody_3().setValue(prescriptionUrl);
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Sends a fraud notification to all given phone numbers in a single
     * request.
     *
     * Silent skip when {@code phones} is empty or the template is not
     * configured.
     */
    @Async
    public void sendWhatsappForFraudAlert(final java.util.Set<String> phones, final String pharmacyId,
                                           final String clientName, final String reason,
                                           final String templateName) {
        if (CollectionUtils.isEmpty(phones) || StringUtils.isBlank(templateName)) {
            log.info("Fraud alert WhatsApp skipped (no contacts or template) \u2014 pharmacy={} contacts={}",
                pharmacyId, phones);
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().setName(templateName);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        // All phones go into one component's recipient list, so one HTTP request reaches every
        // number, each with the prefix added, in the set's iteration order.
        for (String phone : phones) {
            wc.getTo().add(_91 + phone);
        }
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        // The template receives pharmacyId itself in body_1, not a pharmacy name.
        wc.getComponents().getBody_1().setValue(pharmacyId);
        wc.getComponents().getBody_2().setValue(clientName);
        wc.getComponents().getBody_3().setValue(reason);
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Notifies the patient with a short cancellation notice using the given
     * WhatsApp template. Skips silently when {@code templateName} is blank.
     */
    @Async
    public void sendWhatsappForChemistConsultationCancelled(final String patientName, final String chemistName,
                                                              final String reason, final String phone,
                                                              final String templateName) {
        if (StringUtils.isBlank(templateName)) {
            log.info("Chemist cancellation WhatsApp skipped (no template configured) \u2014 patient={} chemist={} reason={}",
                patientName, chemistName, reason);
            return;
        }
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().setName(templateName);
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        // As in the other senders, the phone is only prefixed; its format is not checked.
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        // Patient name, chemist name and reason fill body_1 to body_3 in that order.
        wc.getComponents().getBody_1().setValue(patientName);
        wc.getComponents().getBody_2().setValue(chemistName);
        wc.getComponents().getBody_3().setValue(reason);
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Sends the consultation link with the patient's name and a time value. time is unboxed
     * through toString(), so a null time throws inside this asynchronous call and no message is
     * sent.
     */
    @Async
    public void sendWhatsappToPatientForVideoConsultation(final String patientName, final String url, final String phone, final Integer time) {
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().setName("video_consultation_link");
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(patientName);
        wc.getComponents().getBody_2().setValue(url);
        // The Integer is sent as its decimal text, so 15 becomes "15"; any unit comes from the
        // template wording.
        wc.getComponents().getBody_3().setValue(time.toString());
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Body order is patient name, vendor name, report link, so the URL argument goes in third even
     * though it is passed second.
     */
    @Async
    public void sendWhatsappToPatientForDiagnosticReport(final String patientName, final String url, final String phone, final String vendorName) {
        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().setName("pharmacy_report_download");
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().setBody_2(new WhatsappParameterBody());
        wc.getComponents().setBody_3(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(patientName);
        wc.getComponents().getBody_2().setValue(vendorName);
        wc.getComponents().getBody_3().setValue(url);
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);
    }

    /**
     * Delivers the same OTP twice in one component, once as a body value and once as a button
     * parameter, using the ONERX_PASSCODE template.
     */
    @Async
    public void sendWhatsappForOTP(final String otp, final String phone){

        WhatsappRequest whatsappRequest = new WhatsappRequest();
        whatsappRequest.getPayload().getTemplate().getLanguage().setCode(EN);
        whatsappRequest.getPayload().getTemplate().setName(ONERX_PASSCODE);
        WhatsappComponent wc = new WhatsappComponent();
        wc.setTo(new ArrayList<>());
        wc.getTo().add(_91 + phone);
        wc.getComponents().setBody_1(new WhatsappParameterBody());
        wc.getComponents().getBody_1().setValue(otp);
        // The button takes its own parameter type, WhatsappButtonParameterBody; the OTP is
        // repeated there so the button carries the same code as the message body.
        wc.getComponents().setButton_1(new WhatsappButtonParameterBody());
        wc.getComponents().getButton_1().setValue(otp);
        whatsappRequest.getPayload().getTemplate().getTo_and_components().add(wc);
        sendWhatsApp(whatsappRequest);

    }

}
