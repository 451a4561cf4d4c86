/*
 * Receives the success reply of a click-to-call request, read by Jackson through the annotated
 * setters into three fields: a success flag, a message and the call_id. Unknown JSON keys are
 * ignored, so extra fields in the reply do not fail deserialization. The nested builder offers the
 * same three values for constructing instances in code.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class KnowlaritySuccessResponseEntity {

    /**
     * Primitive, so a reply that omits success leaves it false.
     */
    @JsonProperty("success")
    private boolean success;
    @JsonProperty("message")
    private String message;
    @JsonProperty("call_id")
    private String call_id;

    public static KnowlaritySuccessResponseEntityBuilder builder(){
        return new KnowlaritySuccessResponseEntityBuilder();
    }

    @JsonProperty("success")
    public void setSuccess(final boolean success){
        this.success=success;
    }
    @JsonProperty("message")
    public void setMessage(final String message){
        this.message=message;
    }
    @JsonProperty("call_id")
    public void setCall_id(final String call_id){
        this.call_id=call_id;
    }

    @ToString
    public static class KnowlaritySuccessResponseEntityBuilder{

        private boolean success;
        private String message;
        private String call_id;

        KnowlaritySuccessResponseEntityBuilder(){
        }
        @JsonProperty("success")
        public KnowlaritySuccessResponseEntityBuilder success(final boolean success){
            this.success=success;
            return this;
        }
        @JsonProperty("message")
        public KnowlaritySuccessResponseEntityBuilder message(final String message){
            this.message=message;
            return this;
        }
        @JsonProperty("call_id")
        public KnowlaritySuccessResponseEntityBuilder call_id(final String call_id){
            this.call_id=call_id;
            return this;
        }
        /**
         * Values never set on the builder reach the constructor as false or null, so build() on an
         * empty builder gives an unsuccessful response with no message or call id.
         */
        public KnowlaritySuccessResponseEntity build(){
            return  new KnowlaritySuccessResponseEntity(this.success,this.message,this.call_id);
        }
    }
}
