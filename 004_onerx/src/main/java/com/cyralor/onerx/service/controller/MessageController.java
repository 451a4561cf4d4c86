/*
 * Handles STOMP messages from clients: each handler waits one second, passes the message to
 * NotificationComponent, then returns the same object. Spring's messaging support sends that
 * return value on as the reply. The public mapping broadcasts it to /topic/messages, and the
 * private mapping sends it to the sender's own /topic/private-messages destination.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.model.WebSocketMessage;
import com.cyralor.onerx.service.component.NotificationComponent;

import java.security.Principal;

import javax.annotation.Resource;

import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.messaging.simp.annotation.SendToUser;
import org.springframework.stereotype.Controller;

@Controller
public class MessageController extends ParentController {

  @Resource(name = "notificationComponent")
  private NotificationComponent notificationService;

  @MessageMapping("/message")
  @SendTo("/topic/messages")
  public WebSocketMessage getMessage(final WebSocketMessage message) throws InterruptedException {
    Thread.sleep(1000);
    notificationService.sendGlobalNotification(message);
    return message;
  }

  @MessageMapping("/private-message")
  @SendToUser("/topic/private-messages")
  public WebSocketMessage getPrivateMessage(
      final WebSocketMessage message, final Principal principal) throws InterruptedException {
    Thread.sleep(1000);
    // The sending user's Principal name selects whose private notification receives the message.
    notificationService.sendPrivateNotification(principal.getName(), message);
    return message;
  }
}
