/*
 * Carries a deserialization failure together with the XML that caused it. The builder starts from
 * a default description and accepts the XML through withXml. On build it composes a message from
 * the description followed by either an excerpt of that XML or a note that none was given.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.exceptions.LogicalOpException;

import java.util.Optional;

@SuppressWarnings("JavadocMethod")
public class DeserializationException extends LogicalOpException {
  public static class Builder<T extends Builder<T>> extends LogicalOpException.Builder<T> {
    private Optional<String> logicalOpXml = Optional.empty();

    public Builder() {
      this.withDescription("Logical Op deserialization failed.");
    }

    @Override
    public T withDescription(String description) {
      return super.withDescription(description);
    }

    @Override
    public T withMessage(String message) {
      return super.withMessage(message);
    }

    @Override
    public T withCause(Throwable cause) {
      return super.withCause(cause);
    }

    public T withXml(String xml) {
      // A null XML stores an empty Optional, which selects the empty-XML wording in buildMessage.
      this.logicalOpXml = Optional.ofNullable(xml);
      return (T) this;
    }

    @Override
    protected String buildMessage(String description) {
      StringBuilder messageBuilder = new StringBuilder();
      messageBuilder.append(description);
      if (logicalOpXml.isPresent()) {
        appendXmlMessage(messageBuilder, logicalOpXml.get());
      } else {
        appendEmptyXmlMessage(messageBuilder);
      }

      return messageBuilder.toString();
    }

    private void appendEmptyXmlMessage(StringBuilder messageBuilder) {
      messageBuilder.append(" while operating on empty or unknown logical op XML ");
    }

    private void appendXmlMessage(StringBuilder messageBuilder, String xmlString) {
      messageBuilder.append(" while operating on logical op XML: ");
      // Keeps at most the first 255 characters: a 300-character XML is cut to 255 and a
      // 10-character one is kept whole, yet the truncation note is appended in both cases.
      messageBuilder.append(xmlString.substring(0, Math.min(xmlString.length(), 255)));
      messageBuilder.append("... XML truncated");
    }

    @Override
    public DeserializationException build() {
      return new DeserializationException(this);
    }
  }

  /**
   * Returned raw, so chained calls see T as its bound Builder.
   */
  public static Builder getBuilder() {
    return new Builder();
  }

  protected DeserializationException(Builder<?> builder) {
    super(builder);
    this.logicalOpXml = builder.logicalOpXml;
  }

  private Optional<String> logicalOpXml;
}
