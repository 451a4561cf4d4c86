/*
 * Holds one AuthResult each in the ec2, s3 and iam fields.
 */
package com.fennerix.discovery.probe.aws;

public class AuthResults {

  private AuthResult ec2, s3, iam;

}
