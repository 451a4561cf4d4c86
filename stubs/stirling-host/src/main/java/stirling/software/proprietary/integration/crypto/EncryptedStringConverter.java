package stirling.software.proprietary.integration.crypto;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stand-in for the host's column converter that stores a string encrypted, as Base64. */
@Converter
public class EncryptedStringConverter implements AttributeConverter<String, String> {

    @Override
    public String convertToDatabaseColumn(String value) {
        return value == null
                ? null
                : Base64.getEncoder()
                        .encodeToString(
                                CredentialEncryption.encryptBytes(value.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String convertToEntityAttribute(String column) {
        return column == null
                ? null
                : new String(
                        CredentialEncryption.decryptBytes(Base64.getDecoder().decode(column)),
                        StandardCharsets.UTF_8);
    }
}
