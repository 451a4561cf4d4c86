/*
 * Handles sign-in and its related pages: password login, an optional MFA step, sign-in from an
 * encrypted one-time link, and logout. Each successful sign-in ends the same way. The Session id
 * token is parsed into an AuthenticatedUser, setCookie writes the idToken and userId cookies, and
 * the browser is redirected or shown a view. expireCookie undoes this: it blacklists the current
 * token through AuthenticationComponent and resends both cookies with a zero max age. Failures map
 * to the login, 403, 404 or 500 views, with the message under the key errroMessage.
 */
package com.cyralor.onerx.service.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.authentication.ClientSessionUrl;
import com.cyralor.onerx.model.authentication.LoginMfaChallangeResponse;
import com.cyralor.onerx.model.authentication.LoginRequest;
import com.cyralor.onerx.model.authentication.Session;
import com.cyralor.onerx.service.component.AuthenticationComponent;
import com.cyralor.onerx.service.pojo.JwtAuthToken;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.OneRxUtil;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseCookie;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class LoginController {

	private static final Logger log = LogManager.getLogger(LoginController.class);

	/**
	 * Domain attribute on every cookie written or cleared here. A browser clears a cookie only
	 * when the domain and path match the ones it was set with.
	 */
	@Value("${onerx.domain.url:*.pharmacy.example}")
	private String domain;

	/**
	 * Max-Age in seconds for both session cookies; 86400 by default, which is one day.
	 */
	@Value("${onerx.auth.sessioncookies.id_token.expiry.time:86400}")
	private int sessionCookieExpiryTimeSeconds;

	/**
	 * Secure flag for every cookie set or cleared; true unless configured otherwise.
	 */
	@Value("${onerx.auth.cookies.secure:true}")
	private boolean isSecure;

	@Value("${onerx.auth.onetime.url.expiry.time.millis:30000}")
	private long oneTimeUrltimeExpiryMillis;

	@Value("${onerx.app.basepath}")
	private String appBasePath; 

	@Autowired
	public ObjectMapper objectMapper;

	@Resource(name = "authenticationComponent")
	private AuthenticationComponent authenticationComponent;

	@GetMapping("/")
	public String auth(final Model model) {
		model.addAttribute("name", "Sam");
		return "index";
	}

	@GetMapping("/app/auth/login")
	public String authLogin() {
		return "login";
	}

	@GetMapping("/app/auth/forgot-password")
	public String passwordChange() {
		return "password-change";
	}

	/**
	 * The token is optional, so the page renders with a null token when the link has none.
	 */
	@GetMapping("/app/auth/reset-password")
	public String resetPasswordByLink(
			@RequestParam(name="token", required = false) final String token, 
			final Model model) {
		model.addAttribute("token", token);
		return "reset-password-link";
	}

	@GetMapping("/app/auth/layout")
	public String authLayout() {
		return "layout";
	}

	/**
	 * The token is blacklisted and the cookies cleared before the redirect to the login page.
	 */
	@GetMapping("/app/auth/logout")
	public ModelAndView authLogout(final HttpServletRequest request, final HttpServletResponse response) {
		this.expireCookie(request, response);
		return new ModelAndView("redirect:"+appBasePath+"/auth/login");
	}

	@GetMapping("/app/auth/client-session")
	public ModelAndView createClientSession(
			@RequestParam(value="key") final String key, 
			final HttpServletResponse response) {

		ModelAndView mav = new ModelAndView();
		if (StringUtils.isBlank(key)) {
			mav.setViewName("404");
			mav.addObject("errroMessage", "Invalid Url. Endpoint not found.");
			return mav;
		}

		// Decryption sits outside the try block, so the catches below cover only JSON parsing and
		// session creation.
		String payload = AesUtil.decrypt(key);
		try {
			ClientSessionUrl urlRequest = objectMapper.readValue(payload, ClientSessionUrl.class);
			// The timestamp is compared as an absolute expiry in epoch milliseconds. A link
			// stamped 1000 ms in the past is refused; one stamped in the future is accepted.
			if (urlRequest.getTimestamp() < System.currentTimeMillis()) {
				mav.setViewName("403");
				mav.addObject("errroMessage", "Expired Url.");
				return mav;
			}

			// The session is built from the link's API key and user id alone, with no password
			// step.
			Session session = authenticationComponent.createClientUserSession(urlRequest.getApiKey(), urlRequest.getUserId());
			AuthenticatedUser authenticatedUser = new JwtAuthToken(session.getIdToken()).getTokenData();
			// The user id for the cookie comes from the parsed token, not from the link payload.
			this.setCookie(response, session, authenticatedUser.getUserId());

			mav.addObject("roleId", session.getRoleId());

			// With no relative URL the welcome view is shown. Otherwise a fresh redirect to base
			// path plus relative URL is returned, and the roleId added above is dropped with the
			// discarded view.
			if(StringUtils.isBlank(urlRequest.getRelativeUrl())) {
				mav.setViewName("welcome");
			}else {
				return new ModelAndView("redirect:"+appBasePath+urlRequest.getRelativeUrl());
			}
		} catch (ForbiddenAccessException e) {
			mav.setViewName("403");
			mav.addObject("errroMessage", "Access to the resource is forbidden. ");
		} catch (JsonProcessingException e) {
			log.error(e);
			mav.setViewName("500");
		}
		return mav;

	}

	/**
	 * Accepts only form-encoded POSTs; blank credentials return to login without calling
	 * AuthenticationComponent.
	 */
	@RequestMapping(path = "/app/auth/perform-login", method = RequestMethod.POST, consumes = "application/x-www-form-urlencoded")
	public ModelAndView performLogin(
			@RequestParam final String username, 
			@RequestParam final String password, 
			final HttpServletResponse response,
			final Model model) {

		ModelAndView mav = new ModelAndView();

		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
			mav.addObject("errroMessage", "Invalid username or password.");
			mav.setViewName("login");
			return mav;
		}

		try {

			// A non-null response sends the user to the mfa view with its challenge, security
			// token and QR code, and no cookie is set yet. Only a null response goes on to create
			// a session.
			LoginMfaChallangeResponse challangeResponse = authenticationComponent.login(new LoginRequest(username, password), true);
			if(challangeResponse != null) {
				mav.setViewName("mfa");
				mav.addObject("challange", challangeResponse.getChallange());
				mav.addObject("securityToken", challangeResponse.getSecurityToken());
				mav.addObject("qrCode", challangeResponse.getTotpQrCode());
				return mav;
			}

			// The session is generated from the username only after login above returned without a
			// challenge.
			Session session = authenticationComponent.generateSessionToken(username, true);
			AuthenticatedUser authenticatedUser = new JwtAuthToken(session.getIdToken()).getTokenData();

			this.setCookie(response, session, authenticatedUser.getUserId());
			mav.addObject("loggedInUser", authenticatedUser);
			mav.addObject("roleId", session.getRoleId());
			// roleId is placed in both the returned ModelAndView and the handler's Model.
			model.addAttribute("roleId", session.getRoleId());
			
			mav.setViewName("redirect:"+appBasePath+"/dashboard");

		}
		catch (ForbiddenAccessException e) {
			mav.addObject("errroMessage", "Access Forbidden.");
			mav.setViewName("login");
		} catch (UserInputException e) {
			mav.addObject("errroMessage", e.getMessage());
			mav.setViewName("login");
		}
		catch (Exception e) {
			log.error("Error while login", e);
			mav.addObject("errroMessage", "Invalid username or password.");
			mav.setViewName("login");
		}
		return mav;

	}

	/**
	 * Completes the step started by performLogin, using the challenge and security token placed in
	 * the mfa view plus the user's code. The code binds to Integer, so a non-numeric value fails
	 * conversion before this method runs.
	 */
	@RequestMapping(path = "/app/auth/verify-mfa", method = RequestMethod.POST, consumes = "application/x-www-form-urlencoded")
	public	ModelAndView verify(
			@RequestParam final Integer code, 
			@RequestParam final String securityToken, 
			@RequestParam final String challange, 
			final HttpServletResponse response,
			final Model model) {

		ModelAndView mav = new ModelAndView();
		// Every failure here returns to the login view, not the mfa view, so the user must start
		// the login again.
		if (StringUtils.isBlank(securityToken) || StringUtils.isBlank(challange) || code == null) {
			log.error("security token or challange or code is incorrect");
			mav.addObject("errroMessage", "Invalid username or password.");
			mav.setViewName("login");
			return mav;
		}

		try {
			Session session = authenticationComponent.verifyMfaAndGenerateSessionToken(securityToken, challange, code);
			AuthenticatedUser authenticatedUser = new JwtAuthToken(session.getIdToken()).getTokenData();

			this.setCookie(response, session, authenticatedUser.getUserId());
			mav.addObject("loggedInUser", authenticatedUser);
			mav.addObject("roleId", session.getRoleId());
			model.addAttribute("roleId", session.getRoleId());
			mav.setViewName("redirect:"+appBasePath+"/dashboard");
		} catch (ForbiddenAccessException e) {
			mav.addObject("errroMessage", "Access Forbidden.");
			mav.setViewName("login");
		}
		catch (Exception e) {
			log.error("Error while login", e);
			mav.addObject("errroMessage", "Invalid username or password.");
			mav.setViewName("login");
		}
		return mav;

	}

	@RequestMapping(value = "/app/auth/welcome", method = RequestMethod.GET)
	public ModelAndView welcome(final Model model) {
		ModelAndView mav = new ModelAndView();
		model.addAttribute("mymsg", "Welcome to 1RX.");
		mav.setViewName("welcome");
		return mav;
	}

	@GetMapping("/app/error/403")
	public String forbidden(final Model model) {
		return "403";
	}

	/**
	 * Writes two cookies with the same attributes: the id token and the user id. Both are
	 * HttpOnly, so page scripts cannot read them. Both are SameSite=Strict, so browsers leave them
	 * off cross-site requests.
	 */
	private void setCookie(final HttpServletResponse response, final Session session, final String userId) {

		ResponseCookie responseCookie = ResponseCookie.from("idToken", session.getIdToken())
				.secure(this.isSecure)
				.httpOnly(true)
				.domain(this.domain)
				.path("/")
				.maxAge(this.sessionCookieExpiryTimeSeconds)
				.sameSite("Strict")
				.build();

		ResponseCookie userIdCookie = ResponseCookie.from("userId", userId)
				.secure(this.isSecure)
				.httpOnly(true)
				.domain(this.domain)
				.path("/")
				.maxAge(this.sessionCookieExpiryTimeSeconds)
				.sameSite("Strict")
				.build();

		// addHeader is used instead of setHeader, so both cookies are sent; setHeader would keep
		// only the last one.
		response.addHeader("Set-Cookie", responseCookie.toString());
		response.addHeader("Set-Cookie", userIdCookie.toString());
	}

	/**
	 * Reads the current idToken cookie and passes it to markBlackListed before clearing both
	 * cookies.
	 */
	private void expireCookie(final HttpServletRequest request, final HttpServletResponse response) {

		String idToken = OneRxUtil.getCookieValue(request, "idToken");
		authenticationComponent.markBlackListed(idToken);

		// Same name, domain and path as in setCookie, with Max-Age 0, so the browser deletes the
		// existing cookie.
		ResponseCookie responseCookie = ResponseCookie.from("idToken", "")
				.secure(this.isSecure)
				.httpOnly(true)
				.domain(this.domain)
				.path("/")
				.maxAge(0)
				.sameSite("Strict")
				.build();
		response.addHeader("Set-Cookie", responseCookie.toString());
		
		ResponseCookie userIdCookie = ResponseCookie.from("userId", "")
				.secure(this.isSecure)
				.httpOnly(true)
				.domain(this.domain)
				.path("/")
				.maxAge(0)
				.sameSite("Strict")
				.build();
		
		response.addHeader("Set-Cookie", userIdCookie.toString());
	}

}
