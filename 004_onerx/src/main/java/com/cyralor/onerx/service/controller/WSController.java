/*
 * Exposes two POST endpoints that take a WebSocketMessage from the JSON body and hand it to
 * WSService: notifyFrontend for a general message, and notifyUser for one recipient identified by
 * the path id.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.model.WebSocketMessage;
import com.cyralor.onerx.service.component.WSService;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WSController extends ParentController {

	@Resource(name = "wsService")
	private WSService service;

	@PostMapping("/send-message")
	@ResponseBody // nothing to render: the message goes out over the websocket
	public void sendMessage(@RequestBody final WebSocketMessage message) {
		service.notifyFrontend(message);
	}

	@PostMapping("/send-private-message/{id}")
	@ResponseBody
	public void sendPrivateMessage(@PathVariable final String id, @RequestBody final WebSocketMessage message) {
		service.notifyUser(id, message);
	}
}
