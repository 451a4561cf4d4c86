package com.vallalor.loom.common;

import com.vallalor.loom.common.exceptions.ErrorMessage;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Wrapper for handling localization of strings/messages.
 */
@Immutable
public class I18nString
{

    /**
     * Captured once at class load, so a later Locale.setDefault does not change it.
     */
    public static final Locale DEFAULT_LOCALE = Locale.getDefault();

    // Name of the bundle holding the string
    public final String bundleName;
    // Id of the string within the bundle
    public final String messageId;

    public I18nString(String bundleName, String messageId)
    {
        this.bundleName = bundleName;
        this.messageId = messageId;
    }

    @Nonnull
    public String getString()
    {
        return MaestroLocalizationFactory.getCurrentLocalizationService().getString(bundleName, messageId, DEFAULT_LOCALE);
    }

     @Nonnull
    public String getString(@Nonnull Locale locale)
    {
        return MaestroLocalizationFactory.getCurrentLocalizationService().getString(bundleName, messageId, locale);
    }

    @Nonnull
    public String getMessage(@Nonnull Locale locale, Object... params)
    {
        return MaestroLocalizationFactory.getCurrentLocalizationService().getString(bundleName, messageId, locale, transformParams(locale, params));
    }

    @Nonnull
    public String getMessage(Object... params)
    {
        return MaestroLocalizationFactory.getCurrentLocalizationService().getString(bundleName, messageId, DEFAULT_LOCALE, transformParams(DEFAULT_LOCALE, params));
    }

    /**
     * @return bundle name and message id joined with "-"
     */
    @Nonnull
    public String getUniversalId()
    {
        // For example, bundle "errors" and id "E1" give "errors-E1".
        return bundleName + "-" + messageId;
    }

    /**
     * Converts each param into the form used for substitution in the given locale.
     */
    private Object[] transformParams(Locale locale, Object... params)
    {
        // Calling with no params yields an empty array. The array itself must not be null.
        Object[] transformedParams = new Object[params.length];
        for (int i = 0; i < params.length; i++)
        {
            transformedParams[i] = transformParam(params[i], locale);
        }
        return transformedParams;
    }

    private Object transformParam(Object param, Locale locale)
    {
        // A nested I18nString is localized in the same locale as the outer message.
        if (param instanceof I18nString)
        {
            I18nString i18nStringParam = (I18nString) param;
            return i18nStringParam.getString(locale);
        }
        else if (param instanceof Object[])
        {
            // If param is an array, stringify the inner values and join them
            Object[] arrayParam = (Object[]) param;
            // Arrays are flattened recursively and joined with ", ". For example, {"a", {"b",
            // "c"}} becomes "a, b, c", and a null element appears as "null".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < arrayParam.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(transformParam(arrayParam[i], locale));
            }
            return builder.toString();
        }
        else if (param instanceof ErrorMessage)
        {
            // ErrorMessage supplies its own localized string, which is
            // used directly as the param.
            ErrorMessage errorMessage = (ErrorMessage)param;
            return errorMessage.getLocString(locale);
        }
        // Any other value, including null, is passed through unchanged for the localization
        // service to format.
        return param;
    }
}
