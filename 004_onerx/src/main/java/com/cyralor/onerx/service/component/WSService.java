/*
 * Pushes WebSocket messages to clients, handing each one both to NotificationComponent and to a
 * STOMP messaging template. Broadcasts go to a shared topic, while user messages are addressed by
 * id.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.model.WebSocketMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

@Component(value = WSService.BEAN_NAME)
public class WSService extends UserContext {

    private static final Logger log = LogManager.getLogger(WSService.class);
    public static final String BEAN_NAME = "wsService";

    private final SimpMessagingTemplate messagingTemplate;
    private final NotificationComponent notificationComponent;

    @Autowired
    public WSService(final SimpMessagingTemplate messagingTemplate, final NotificationComponent notificationComponent) {
        this.messagingTemplate = messagingTemplate;
        this.notificationComponent = notificationComponent;
    }

    public void notifyFrontend(final WebSocketMessage message) {
        // Send to global topic (if any frontend client is subscribed)
        notificationComponent.sendGlobalNotification(message);
        // Runs after the notification component call; if that call throws, this broadcast is not
        // sent.
        messagingTemplate.convertAndSend("/topic/messages", message);
    }

    public void notifyUser(final String id, final WebSocketMessage message) {
        // Send to user-specific queue
        notificationComponent.sendPrivateNotification(id, message);
        // convertAndSendToUser turns the destination into a per-user one under Spring's user
        // destination prefix, so only sessions of the user with this id receive it.
        messagingTemplate.convertAndSendToUser(id, "/topic/private-messages", message);
    }
}
