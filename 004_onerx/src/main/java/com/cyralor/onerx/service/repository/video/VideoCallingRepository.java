/*
 * Wraps the daily.co REST API for video calls: creating and deleting rooms, issuing per-user
 * meeting tokens, and reading cloud recordings and their download links. Each public call builds
 * an OkHttp request with a Bearer header from getApiKey, executes it synchronously inside
 * try-with-resources so the response is closed, and usually hands the response to a process
 * method. Each process method first sends non-2xx replies to handleOkHttpErroResponse, then reads
 * the body and maps it with the shared ObjectMapper. The decrypted key is cached in an instance
 * field on first use and reused by every later call.
 */
package com.cyralor.onerx.service.repository.video;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.service.pojo.CreateRoomRequest;
import com.cyralor.onerx.service.pojo.CreateRoomResponse;
import com.cyralor.onerx.service.pojo.MeetingTokenResponse;
import com.cyralor.onerx.service.pojo.RecordingListResponse;
import com.cyralor.onerx.service.pojo.VideoCallPayload;
import com.cyralor.onerx.service.pojo.VideoLinkAccessResponse;
import com.cyralor.onerx.service.util.AesUtil;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;

@Repository(VideoCallingRepository.BEAN_NAME)
public class VideoCallingRepository {
	private static final Logger log = LogManager.getLogger(VideoCallingRepository.class);
	public static final String BEAN_NAME = "videoCallingRepository";
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BEARER = "Bearer ";
	private static final String CONETENT_TYPE_HEADER = "content-type";
	private static final String ACCEPT_HEADER = "accept";
	/**
	 * The default ends in a slash because deleteRoom appends the room name directly, so room "r1"
	 * gives .../v1/rooms/r1.
	 */
	@Value("${daily.co.rooms.endpoint:https://api.daily.co/v1/rooms/}")
	private String ROOMS_END_POINT;
	/**
	 * Unlike the rooms and token endpoints, this one is fixed in code; recording ids and the
	 * room_name query are appended to it.
	 */
	private static final String RECORDING_END_POINT = "https://api.daily.co/v1/recordings/";
	@Value("${daily.co.meeting.tokens.endpoint:https://api.daily.co/v1/meeting-tokens}")
	private String MEETING_TOKEN_END_POINT;
	@Value("${c2c.call.disabled:false}")
	private Boolean callDisabled;
	/**
	 * Holds the API key in encrypted form; getApiKey decrypts it with AesUtil only when it is
	 * first needed.
	 */
	@Value("${daily.co.bearer.apikey}")
	private String encryptedApiKey;
	/**
	 * Sets the lifetime of each meeting token: exp is set this many seconds after nbf, so the
	 * default of 86400 gives one day.
	 */
	@Value("${video.call.duration.in.seconds:86400}")
	private int videoCallDurationInSeconds;
	@Autowired
	private OkHttpClient okHttpClient;
	@Autowired
	private ObjectMapper objectMapper;
	/**
	 * Cache for the decrypted key, filled by getApiKey.
	 */
	public String decryptedApiKey;

	/**
	 * Decrypts on the first call and returns the cached value after that; a blank result does not
	 * count as cached, so the next call decrypts again.
	 */
	private String getApiKey() {
		if (StringUtils.isNotBlank(decryptedApiKey))
			return decryptedApiKey;
		decryptedApiKey = AesUtil.decrypt(encryptedApiKey);
		return decryptedApiKey;
	}

	/**
	 * Serializes the request to JSON and POSTs it to the rooms endpoint. Any failure after
	 * serialization, including the UserInputException raised for a 4xx reply, is caught by the
	 * outer block and rethrown as a SystemException, so callers only ever see SystemException.
	 */
	public CreateRoomResponse createRoom(CreateRoomRequest payload) throws SystemException {
		String payloadJsonString;
		try {
			payloadJsonString = objectMapper.writeValueAsString(payload);
		} catch (JsonProcessingException e) {
			log.error("Error while createRoom", e);
			throw new SystemException("Error while converting video payload to json");
		}

		MediaType mediaType = MediaType.parse("application/json");
		RequestBody body = RequestBody.create(mediaType, payloadJsonString);
		Request request = new Request.Builder().url(ROOMS_END_POINT)
				.method("POST", body)
				.addHeader(ACCEPT_HEADER, "application/json")
				.addHeader(CONETENT_TYPE_HEADER, "application/json")
				.addHeader(AUTHORIZATION_HEADER, BEARER + getApiKey())
				.build();
		try {
			try (Response response = okHttpClient.newCall(request).execute()) {
				return processRoomResponse(response);
			}
		} catch (Exception e) {
			log.error("Error while making video call api to create room", e);
			throw new SystemException("Error while making video call api to create room");
		}
	}

	/**
	 * When called through the Spring bean proxy, this runs on the task executor, so the caller
	 * neither waits nor sees failures; every outcome is only logged.
	 */
	@Async
	public void deleteRoom(final String roomName) {
		MediaType mediaType = MediaType.parse("application/json");
		RequestBody body = RequestBody.create(mediaType, "");
		Request request = new Request.Builder().url(ROOMS_END_POINT + roomName)
				.method("DELETE", body)
				.addHeader(ACCEPT_HEADER, "application/json")
				.addHeader(CONETENT_TYPE_HEADER, "application/json")
				.addHeader(AUTHORIZATION_HEADER, BEARER + getApiKey())
				.build();
		try {
			try (Response response = okHttpClient.newCall(request).execute()) {
				if (!response.isSuccessful()) {
					log.error("Error while deleting room {}", roomName);
				}
				log.info("Room {} deleted successfully.", roomName);
			}
		} catch (Exception e) {
			log.error("Error while deleting room ", e);
		}
	}

	/**
	 * Builds the access-link URL from the recording id and lifetime and returns only the download
	 * link from the reply. For example, id "abc" with 3600 gives
	 * .../recordings/abc/access-link?valid_for_secs=3600. As in createRoom, every failure reaches
	 * the caller as a SystemException.
	 */
	public String getVideoAccessUrl(final String recordingId, final int expireSeconds) throws SystemException {
		String url = RECORDING_END_POINT + recordingId + "/access-link?valid_for_secs=" + expireSeconds;
		// OkHttp requires a null body for GET.
		Request request = new Request.Builder().url(url)
				.method("GET", null)
				.addHeader(CONETENT_TYPE_HEADER, "application/json")
				.addHeader(AUTHORIZATION_HEADER, BEARER + getApiKey())
				.build();
		try {
			try (Response response = okHttpClient.newCall(request).execute()) {
				return processVideoAccessLinkResponse(response).getDownload_link();
			}
		} catch (Exception e) {
			log.error("Error while getting video access url from Daily", e);
			throw new SystemException("Error while getting video access url");
		}
	}

	/**
	 * Doctor tokens get "Dr. " before the name and are issued with recording allowed, which makes
	 * the doctor the room owner and starts cloud recording.
	 */
	public String generateMeetingTokenForDoctor(DoctorDetails doctorDetails, String roomName) {
		String doctroName = "Dr. " + doctorDetails.getFirstName() + " " + doctorDetails.getLastName();
		return generateMeetingToken(doctroName, doctorDetails.getDoctorId(), roomName, true);

	}

	/**
	 * Patient tokens carry no owner or recording properties. Like the doctor variant, this returns
	 * null when token generation fails.
	 */
	public String generateMeetingTokenForPatient(PatientDetails pd, String roomName) {
		return generateMeetingToken(pd.getFullName(), pd.getId(), roomName, false);
	}

	/**
	 * Lists the recordings for one room through a query parameter; for example, room "r1" gives
	 * .../recordings/?room_name=r1. Every failure is rethrown as a SystemException that names the
	 * room.
	 */
	public RecordingListResponse searchRecordingsByRoomName(String roomName) throws SystemException {
		String url = RECORDING_END_POINT + "?room_name=" + roomName;
		Request request = new Request.Builder().url(url)
				.method("GET", null)
				.addHeader(ACCEPT_HEADER, "application/json")
				.addHeader(CONETENT_TYPE_HEADER, "application/json")
				.addHeader(AUTHORIZATION_HEADER, BEARER + getApiKey())
				.build();
		try {
			try (Response response = okHttpClient.newCall(request).execute()) {
				return processListVideoRecordingResponse(response);
			}
		} catch (Exception e) {
			log.error("Error while getting video access url from Daily", e);
			throw new SystemException("Error while getting video recordings for meeting room  " + roomName);
		}
	}

	/**
	 * All process methods follow the same pattern: a 4xx or 5xx reply raises from the error
	 * handler before the body is read, and otherwise the body is mapped to the target type, with
	 * any read or mapping failure turned into a SystemException.
	 */
	private VideoLinkAccessResponse processVideoAccessLinkResponse(Response response)
			throws SystemException, UserInputException {
		if (!response.isSuccessful())
			handleOkHttpErroResponse(response);
		try {
			String responseBody = response.body().string();
			return objectMapper.readValue(responseBody, VideoLinkAccessResponse.class);
		} catch (Exception e) {
			log.error("Error while parsing daily.co VideoLinkAccessResponse", e);
			throw new SystemException("Error while parsing daily.co VideoLinkAccessResponse");
		}

	}

	private CreateRoomResponse processRoomResponse(Response response) throws SystemException, UserInputException {
		if (!response.isSuccessful())
			handleOkHttpErroResponse(response);
		try {
			String responseBody = response.body().string();
			return objectMapper.readValue(responseBody, CreateRoomResponse.class);
		} catch (Exception e) {
			log.error("Error while parsing daily.co response", e);
			throw new SystemException("Error while parsing daily.co response");
		}
	}

	/**
	 * Builds a message from the status and, when it can be read and is not blank, the body, then
	 * throws by status class: 503 / 100 = 5 gives SystemException and 404 / 100 = 4 gives
	 * UserInputException. A failure while reading the body is only logged, so the message then
	 * carries just the status.
	 */
	private void handleOkHttpErroResponse(Response response) throws SystemException, UserInputException {
		int statusCode = response.code();
		String responseBody = "";
		try {
			responseBody = response.body().string();
		} catch (Exception e) {
			log.error("Error while reading error response body. {}", e.getMessage());
		}
		StringBuilder sb = new StringBuilder();
		sb.append("daily.co endpoint return ").append(statusCode).append(" error.");
		if (StringUtils.isNotBlank(responseBody))
			sb.append(" ResponseBody : ").append(responseBody);
		if (statusCode / 100 == 5) {
			throw new SystemException(sb.toString());
		} else if (statusCode / 100 == 4) {
			log.error("daily.co endpoint retrun 4xx.");
			throw new UserInputException(sb.toString());
		}
	}

	/**
	 * Fills the payload's properties map and POSTs it to the token endpoint. nbf and exp are Unix
	 * seconds, so at time 1,700,000 with the default duration, exp is 1,786,400. Returns null
	 * instead of throwing when serialization or the call fails.
	 */
	private String generateMeetingToken(String name, String id, String roomName, boolean allowRecording) {
		VideoCallPayload vcp = new VideoCallPayload();
		Map<String, Object> properties = vcp.getProperties();
		long time = System.currentTimeMillis() / 1000L;
		properties.put("room_name", roomName);
		properties.put("nbf", time);
		properties.put("exp", time + videoCallDurationInSeconds);
		properties.put("user_id", id);
		properties.put("user_name", name);
		// Only doctor tokens reach this branch; start_cloud_recording and enable_recording_ui
		// reuse the flag, so both are true here.
		if (allowRecording) {
			properties.put("is_owner", true);
			properties.put("enable_recording", "cloud");
			properties.put("start_cloud_recording", allowRecording);
			properties.put("enable_recording_ui", allowRecording);
		}
		properties.put("close_tab_on_exit", true);
		properties.put("eject_at_token_exp", false);
		properties.put("start_audio_off", true);
		properties.put("start_video_off", false);
		properties.put("enable_screenshare", true);

		String payloadJsonString = null;
		try {
			payloadJsonString = objectMapper.writeValueAsString(vcp);
		} catch (JsonProcessingException e) {
			log.error("Error while creating meeting token payload", e);
			// payloadJsonString is still null at this point, so the method returns null.
			return payloadJsonString;
		}
		MediaType mediaType = MediaType.parse("application/json");
		RequestBody body = RequestBody.create(mediaType, payloadJsonString);
		Request request = new Request.Builder().url(MEETING_TOKEN_END_POINT)
				.method("POST", body)
				.addHeader(ACCEPT_HEADER, "application/json")
				.addHeader(CONETENT_TYPE_HEADER, "application/json")
				.addHeader(AUTHORIZATION_HEADER, BEARER + getApiKey())
				.build();
		try {
			try (Response response = okHttpClient.newCall(request).execute()) {
				return processMeetingTokenResponse(response);
			}
		} catch (Exception e) {
			log.error("Error while fetching meeting token", e);
			return null;
		}
	}

	/**
	 * Returns only the token string from the reply. A UserInputException from the error handler
	 * propagates to generateMeetingToken, whose catch turns it into null.
	 */
	private String processMeetingTokenResponse(Response response) throws SystemException, UserInputException {
		if (!response.isSuccessful())
			handleOkHttpErroResponse(response);
		try {
			String responseBody = response.body().string();
			MeetingTokenResponse meetingTokenResponse = objectMapper.readValue(responseBody,
					MeetingTokenResponse.class);
			return meetingTokenResponse.getToken();
		} catch (Exception e) {
			log.error("Error while parsing daily.co meeting token response", e);
			throw new SystemException("Error while parsing daily.co meeting token response");
		}
	}

	/**
	 * Follows the same steps as processRoomResponse but maps the body to RecordingListResponse.
	 */
	private RecordingListResponse processListVideoRecordingResponse(Response response)
			throws SystemException, UserInputException {
		if (!response.isSuccessful())
			handleOkHttpErroResponse(response);
		try {
			String responseBody = response.body().string();
			return objectMapper.readValue(responseBody, RecordingListResponse.class);
		} catch (Exception e) {
			log.error("Error while parsing daily.co meeting token response", e);
			throw new SystemException("Error while parsing daily.co meeting token response");
		}
	}

}
