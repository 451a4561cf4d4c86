package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/** Result class for AI prompt operations containing response and metadata.*/
public class AiResult extends CDescriptor {
  /** Status code indicating the result of the AI operation.*/
  public short status;
  /** Response text from the AI model.*/
  public String response;
  /** Reason why the AI model stopped generation.*/
  public String stopReason;
  /** Error message if the operation failed.*/
  public String errorMessage;
  /** Number of input tokens used in the request.*/
  public int tokensIn;
  /** Estimated number of output tokens, computed from the response.*/
  public int tokensOut;

  /** Creates a successful result with a response and input token count.*/
  public AiResult(String response,int tokensIn) {
    // Status 1 marks success; requestAI3 stops retrying only on this value.
    this((short) 1,response,null,null,tokensIn);
  }

  /** Creates a successful result with a response, stop reason, and input token count.*/
  public AiResult(String response,String stopReason,int tokensIn) {
    this((short) 1,response,stopReason,null,tokensIn);
  }

  /** Creates a result with a status, an error message, and input token count.*/
  public AiResult(short status,String errorMessage,int tokensIn) {
    // The text is stored as errorMessage with a null response, so tokensOut is 0.
    this(status,errorMessage,null,tokensIn);
  }

  /** Creates a result with a status, an error message, stop reason, and input token count.*/
  public AiResult(short status,String errorMessage,String stopReason,int tokensIn) {
    this(status,null,stopReason,errorMessage,tokensIn);
  }

  /** Creates a result with all fields specified.*/
  public AiResult(short status,String response,String stopReason,String errorMessage,int tokensIn) {
    this.status=status;
    this.response=response;
    this.stopReason=stopReason;
    this.errorMessage=errorMessage;
    this.tokensIn=tokensIn;
    // Output tokens are computed locally from the response text; a null response counts as 0.
    this.tokensOut=response!=null?BedrockPricing.estimateTokens(response):0;
  }

  /** Returns a formatted string representation of all result fields.*/
  @Override
  public String toString() {
    StringBuffer sb=new StringBuffer();
    sb.append("\n-----------------------------------------------------\n");
    sb.append("result       = "+status+"\n");
    sb.append("response     = "+response+"\n");
    sb.append("stopReason   = "+stopReason+"\n");
    sb.append("errorMessage = "+errorMessage+"\n");
    sb.append("tokensIn     = "+tokensIn+"\n");
    sb.append("tokensOut    = "+tokensOut+"\n");
    sb.append("-----------------------------------------------------\n");
    return sb.toString();
  }
}
