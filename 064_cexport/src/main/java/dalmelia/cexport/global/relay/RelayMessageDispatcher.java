package dalmelia.cexport.global.relay;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * {@link RelayMessageHandler} 빈들을 수집하여 messageType → handler 매핑을 유지하고,
 * pull 된 메시지를 해당 handler 로 라우팅한다.
 *
 * <p>중복 messageType 등록 시 WARN 로그를 남기며 먼저 등록된 handler 를 유지한다.
 *
 * <p>{@link RelayMessageHandler#handle} 이 예외를 던지면 ack 를 생략하고 ERROR 로그를 남긴다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RelayMessageDispatcher {

    private final List<RelayMessageHandler> handlers;
    private final RelayClient relayClient;

    // messageType → handler 매핑
    private final Map<String, RelayMessageHandler> handlerMap = new HashMap<>();

    @PostConstruct
    void buildIndex() {
        for (RelayMessageHandler h : handlers) {
            String type = h.messageType();
            // Handlers are taken in injected list order, which follows Spring's @Order/Ordered
            // sorting. The first handler for a type wins.
            if (handlerMap.containsKey(type)) {
                log.warn("[RelayDispatcher] 중복 messageType={}, 기존={}, 무시={}",
                        type,
                        handlerMap.get(type).getClass().getSimpleName(),
                        h.getClass().getSimpleName());
            } else {
                handlerMap.put(type, h);
                log.info("[RelayDispatcher] registered handler={} for messageType={}",
                        h.getClass().getSimpleName(), type);
            }
        }
    }

    /**
     * pull 된 메시지를 해당 handler 로 라우팅하고, 성공 시 ack 한다.
     * handler 가 없으면 WARN 로그 후 ack 한다 (ack 실패는 무시).
     * handler 예외 시 ERROR 로그 후 ack 스킵.
     */
    public void dispatch(RelayClient.RelayInboundMessage msg) {
        RelayMessageHandler handler = handlerMap.get(msg.messageType());
        if (handler == null) {
            log.warn("[RelayDispatcher] handler 없음 messageType={}, messageId={} — ack 처리",
                    msg.messageType(), msg.messageId());
            // 처리할 handler 가 없는 메시지도 ack 한다
            ackSilently(msg.messageId());
            return;
        }
        try {
            handler.handle(msg, relayClient);
            // Ack happens only after handle returns. An ack failure lands in the catch below, so
            // the message stays unacked and may be redelivered after a successful handle. This is
            // why handlers must be idempotent.
            relayClient.ack(msg.messageId());
            log.debug("[RelayDispatcher] dispatch success messageType={}, messageId={}",
                    msg.messageType(), msg.messageId());
        } catch (Exception e) {
            log.error("[RelayDispatcher] handler 실패 messageType={}, messageId={} — ack 생략 (재처리 예정): {}",
                    msg.messageType(), msg.messageId(), e.getMessage(), e);
        }
    }

    /** ack 실패는 WARN 로그만 남기고 무시한다 */
    private void ackSilently(String messageId) {
        try {
            relayClient.ack(messageId);
        } catch (Exception e) {
            log.warn("[RelayDispatcher] ack 실패 messageId={}: {}", messageId, e.getMessage());
        }
    }
}
