package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.jpa.domain.Specification;

/**
 * Checks shared by every component: request fields, paging, and the chaining of search
 * specifications.
 */
public abstract class DefaultContext {

    private static final Pattern EMAIL = Pattern.compile(OneRxUtil.EMAIL_MASK_REGEX);

    /**
     * An optional leading "+", then 10 to 15 digits; spaces and dashes between digits are allowed.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 -]{8,18}[0-9]$");

    /**
     * Adds one more condition to the chain; a null chain starts with it.
     */
    protected <T> Specification<T> join(final Specification<T> spec, final Specification<T> next) {
        return spec == null ? Specification.where(next) : spec.and(next);
    }

    /**
     * A blank email is allowed (the field is optional); a given one must be well formed.
     */
    protected void validateEmail(final String email) throws UserInputException {
        if (StringUtils.isNotBlank(email) && !EMAIL.matcher(email.trim()).matches()) {
            throw new UserInputException("Invalid email address: " + email);
        }
    }

    protected void validatePhoneNumber(final String phone) throws UserInputException {
        if (StringUtils.isBlank(phone)) {
            throw new UserInputException("Phone number cannot be blank");
        }
        final String value = phone.trim();
        final int digits = StringUtils.getDigits(value).length();
        if (!PHONE.matcher(value).matches() || digits < 10 || digits > 15) {
            throw new UserInputException("Invalid phone number: " + phone);
        }
    }

    /**
     * Count 1 to 100000, offset zero or more, sort order ASC or DESC when given.
     */
    protected void validatePageFilter(final PageFilter pageFilter) throws UserInputException {
        if (pageFilter == null) {
            throw new UserInputException("Missing page filter");
        }
        if (pageFilter.getCount() <= 0 || pageFilter.getCount() > 100000) {
            throw new UserInputException("Invalid limit parameter. Expected value between 1 and 100000");
        }
        if (pageFilter.getOffset() < 0) {
            throw new UserInputException("Invalid offset parameter. Expected value should not be less then 0");
        }
        if (StringUtils.isNotBlank(pageFilter.getSortOrder())
                && !StringUtils.equalsAnyIgnoreCase(pageFilter.getSortOrder(), "ASC", "DESC")) {
            throw new UserInputException("Invalid order by value. Supported values are ASC, DESC.");
        }
    }
}
