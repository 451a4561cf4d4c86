/*
 * Reads the IBAS instance name, EC2 region, EC2 instance size and AWS key pair, either from a
 * config map or from a properties file, for subclasses of BridgeConfig to build on. The
 * constructors pass their argument straight to BridgeConfig. The fields are set only through the
 * two loadAdditionalConfig overloads, and the getters return whatever those last stored. The map
 * overload takes values as given. The properties overload fills a missing name, region or size
 * from EC2 instance metadata through Ec2InstanceUtils.
 */
package com.valsaria.iotbridge.common.aws.config;

import com.valsaria.common.aws.util.Ec2InstanceUtils;
import com.valsaria.common.util.exception.CirrusException;
import com.valsaria.iotbridge.common.config.BridgeConfig;
import com.valsaria.iotbridge.util.ConfigRedactor;
import com.valsaria.iotbridge.util.Sensitive;

import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the generic aws configuration details
 */
public abstract class AwsBridgeConfig extends BridgeConfig {

    private static Logger logger = LoggerFactory.getLogger(AwsBridgeConfig.class.getName());

    public static final String IBAS_INSTANCE_NAME_KEY = "ibas_instance_name";
    public static final String IBAS_EC2_INSTANCE_REGION_KEY = "ibas_ec2_instance_region";
    public static final String IBAS_EC2_INSTANCE_SIZE_KEY = "ibas_ec2_instance_size";

    public static final String AWS_ACCESS_KEY = "aws_access_key";
    @Sensitive
    public static final String AWS_SECRET_KEY = "aws_secret_key";

    static {
        // Runs once when the class loads, so the registration is in place before any instance
        // reads or logs its settings.
        ConfigRedactor.registerKeys(AwsBridgeConfig.class);
    }

    /**
     * Every default is null: in the map overload an absent key leaves its field null, and in the
     * properties overload null is the signal to ask EC2 metadata instead.
     */
    private static final String IBAS_INSTANCE_NAME_DEFAULT = null;
    private static final String IBAS_EC2_INSTANCE_REGION_DEFAULT = null;
    private static final String IBAS_EC2_INSTANCE_SIZE_DEFAULT = null;

    private static final String AWS_ACCESS_KEY_DEFAULT = null;
    private static final String AWS_SECRET_KEY_DEFAULT = null;

    private String ibasInstanceName;
    private String ibasEc2InstanceRegion;
    private String ibasEc2InstanceSize;
    private String awsAccessKey;
    @Sensitive
    private String awsSecretKey;

    /**
     * Constructor for the configuration data holder
     *
     * @param configFilePath path to the iot bridge configuration file
     * @throws CirrusException cirrus exception
     */
    public AwsBridgeConfig(String configFilePath) throws CirrusException {
        super( configFilePath );
    }

    /**
     * Constructor for the configuration data holder
     *
     * @param configMap map of the configuration entries.
     * @throws CirrusException cirrus exception
     */
    public AwsBridgeConfig(Map<String, Object> configMap) throws CirrusException {
        super( configMap );
    }

    @Override
    public void loadAdditionalConfig(Map<String, Object> config) throws ConfigurationException {
        ibasInstanceName = getString( config, IBAS_INSTANCE_NAME_KEY, IBAS_INSTANCE_NAME_DEFAULT );
        ibasEc2InstanceRegion = getString( config, IBAS_EC2_INSTANCE_REGION_KEY, IBAS_EC2_INSTANCE_REGION_DEFAULT );
        ibasEc2InstanceSize = getString( config, IBAS_EC2_INSTANCE_SIZE_KEY, IBAS_EC2_INSTANCE_SIZE_DEFAULT );

        awsAccessKey = getString( config, AWS_ACCESS_KEY, AWS_ACCESS_KEY_DEFAULT );
        awsSecretKey = getString( config, AWS_SECRET_KEY, AWS_SECRET_KEY_DEFAULT );

        // The guard skips the redact call entirely when debug is off; region and size are not
        // logged here.
        if (logger.isDebugEnabled()) {
            logger.debug( "Config: {} = {}", IBAS_INSTANCE_NAME_KEY, ibasInstanceName );
            logger.debug( "Config: {} = {}", AWS_ACCESS_KEY, awsAccessKey );
            // The secret is only logged after passing through ConfigRedactor.redact, never as its
            // raw value.
            logger.debug( "Config: {} = {}", AWS_SECRET_KEY, ConfigRedactor.redact( awsSecretKey ) );
        }
    }

    @Override
    public void loadAdditionalConfig(PropertiesConfiguration config) throws ConfigurationException {
        ibasInstanceName = config.getString( IBAS_INSTANCE_NAME_KEY, IBAS_INSTANCE_NAME_DEFAULT );
        // A configured name wins; otherwise the name is built from the EC2 instance ID, so an ID
        // of i-0abc gives IBAS-i-0abc.
        if (ibasInstanceName == null) {
            String instanceId = Ec2InstanceUtils.getInstanceId();
            // A null instance ID is taken to mean the process is not on AWS, and loading stops
            // here.
            if (instanceId == null) {
                logger.debug("Not running on AWS");
                return;
            }
            ibasInstanceName = "IBAS-" + instanceId;
        }

        ibasEc2InstanceRegion = config.getString( IBAS_EC2_INSTANCE_REGION_KEY, IBAS_EC2_INSTANCE_REGION_DEFAULT );
        // As with the name, an explicit region setting takes precedence over the placement region
        // from metadata.
        if (ibasEc2InstanceRegion == null) {
            ibasEc2InstanceRegion = Ec2InstanceUtils.getPlacementRegion();
            if (ibasEc2InstanceRegion == null) {
                logger.debug("Not running on AWS");
                return;
            }
        }

        ibasEc2InstanceSize = config.getString( IBAS_EC2_INSTANCE_SIZE_KEY, IBAS_EC2_INSTANCE_SIZE_DEFAULT );
        // The size falls back to the EC2 instance type, such as the type string metadata reports
        // for this host.
        if (ibasEc2InstanceSize == null) {
            ibasEc2InstanceSize = Ec2InstanceUtils.getInstanceType();
            if (ibasEc2InstanceSize == null) {
                logger.debug("Not running on AWS");
                return;
            }
        }

        // The keys have no metadata fallback and are read only after the name, region and size
        // have all been resolved.
        awsAccessKey = config.getString( AWS_ACCESS_KEY, AWS_ACCESS_KEY_DEFAULT );
        awsSecretKey = config.getString( AWS_SECRET_KEY, AWS_SECRET_KEY_DEFAULT );
    }

    public String getIbasInstanceName() {
        return ibasInstanceName;
    }

    public String getIbasEc2InstanceRegion() {
        return ibasEc2InstanceRegion;
    }

    public String getIbasEc2InstanceSize() {
        return ibasEc2InstanceSize;
    }

    public String getAwsAccessKey() {
        return awsAccessKey;
    }

    public String getAwsSecretKey() {
        return awsSecretKey;
    }
}
