package com.landetia.ds.ltg.aws;

import com.landetia.ltg.common.utils.AbstractHealthIndicator;

import org.springframework.stereotype.Service;

/**
 * Tracks SNS topic connectivity health.
 */
@Service
public class SnsHealthIndicator extends AbstractHealthIndicator {
}
