package dalmelia.cexport.global.relay;

/**
 * messageType 별 handler 인터페이스.
 *
 * <p>handler 구현체는 <strong>멱등성</strong>을 보장해야 한다.
 * 처리 성공 후 ack 가 실패하면 동일 메시지가 재수신될 수 있다.
 *
 * <p>handler 가 예외를 던지면 dispatcher 가 ack 를 생략한다.
 */
public interface RelayMessageHandler {

    /** handler 가 처리하는 messageType 식별자 */
    String messageType();

    /**
     * 수신 메시지 처리.
     *
     * <p>멱등성: 동일 메시지가 재수신될 수 있으므로 상태 변경 로직은 멱등하게 구현해야 한다.
     *
     * @param msg    pull 된 메시지 메타데이터 (payload, attachmentCount 포함)
     * @param client 첨부파일 다운로드 및 ack 를 위한 클라이언트
     */
    void handle(RelayClient.RelayInboundMessage msg, RelayClient client);
}
