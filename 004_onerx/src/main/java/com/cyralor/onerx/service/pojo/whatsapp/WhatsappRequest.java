/*
 * A bulk template message whose fixed parts (content type, messaging product, payload type) come
 * preset, as do empty payload, template, language and recipient-list objects, so callers fill in
 * only the sender number, template name, namespace, language and entries. The snake_case field
 * names give the JSON keys under default binding.
 */
package com.cyralor.onerx.service.pojo.whatsapp;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The bulk WhatsApp template message sent through Msg91: the sender number and one template with its recipients.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WhatsappRequest {

    private String integrated_number;

    private String content_type = "template";

    private Payload payload = new Payload();

    @Data
    @NoArgsConstructor
    public static class Payload {

        private String messaging_product = "whatsapp";

        private String type = "template";

        private Template template = new Template();
    }

    @Data
    @NoArgsConstructor
    public static class Template {

        private String name;

        private String namespace;

        private WhatsappLanguage language = new WhatsappLanguage();

        private List<WhatsappComponent> to_and_components = new ArrayList<>();
    }
}
