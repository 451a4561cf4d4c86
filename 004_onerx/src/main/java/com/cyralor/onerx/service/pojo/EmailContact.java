/*
 * An email address with a display name; the explicit constructor takes them in that order.
 */
package com.cyralor.onerx.service.pojo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EmailContact {
    private String email;
    private String name;
    public EmailContact(String email, String name) {
        this.email = email;
        this.name = name;
    }
}
