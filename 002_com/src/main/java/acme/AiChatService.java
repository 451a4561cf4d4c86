package acme;

import javax.servlet.http.HttpSession;

/** An AI engine: sends a prompt about a node and answers its reply (AiResult status 1) or the failure. */
public interface AiChatService {

	AiResult requestAI3(HttpSession session, short nodeType, int nodeId, String prompt, String context, short maxTokens, int topK, double topP,
			String stop, String function);
}
