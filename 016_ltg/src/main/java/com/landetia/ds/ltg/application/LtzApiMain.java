package com.landetia.ds.ltg.application;

import com.landetia.ds.ltg.aws.AccountingConsumerConfig;

import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Main entry point of the LTZ REST API application.
 * 
 **/

// Scan current package and any subpackage
@SpringBootApplication
@PropertySources(value = { 
		@PropertySource(LtzApiMain.CP_APP_PROPERTIES), 
		@PropertySource(value = "${application.properties.file}", ignoreResourceNotFound = true) })
// data source, REST and accounting configuration
@Import({ LtzPersistenceConfig.class, 
	RestConfig.class,
	AccountingConsumerConfig.class})
@EnableScheduling
public class LtzApiMain extends SpringBootServletInitializer{
	
	// The same file is read two ways: through the class's @PropertySource when the app starts, and
	// straight from the classpath for --help and --version, which exit before Spring runs.
	static final String APP_PROPERTIES = "application.yaml";
	static final String CP_APP_PROPERTIES = "classpath:" + APP_PROPERTIES;

	/*
	 * Main entry point.
	 */
	public static void main(final String[] args) {
		
        // Set TimeZone "UTC" instead of local TimeZone everywhere
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

		// Check if --help or --version was added as first parameter... else start app
		if (args.length > 0) {
			// Only the first argument is checked. A --help in any later position is passed to
			// Spring unchanged.
			if (args[0].equals("--help")) {
				
				/*
				 * Note that we cannot use Spring to parse application.yaml, because help output must
				 * appear every time and spring annotation @PropertySource only works if app starts
				 */
				Properties properties = readApplicationProperties();
				// Each line is " --key", then "=<arg>" for valued options, then the fixed padding
				// given here, the description and any default. The padding is not computed from
				// the key length.
				String options = "Options:\n";
				options += buildOption("help", "                                ",  "Display help information", false, properties);
				options += buildOption("version", "                             ",  "Display version information", false, properties);
				// Defaults come only from the packaged application.yaml. Values from the external
				// file or the command line are not shown here.
				options += buildOption("application.properties.file", "   ", "Location of the application properties file", true, properties);
				options += buildOption("server.port", "                   ", "Listening port for this application", true, properties);
				options += buildOption("management.port", "               ", "Management port for this application (health, metrics...)", true, properties);
				options += buildOption("ltz.datasource.url", "       ", "Database connection URL to the ltz database", true, properties);
				options += buildOption("ltz.datasource.username", "  ", "Database username (needs to be able to read ltz tables)", true, properties);
				options += buildOption("ltz.datasource.password", "  ", "Database password", true, properties);
				options += buildOption("application.security.enabled", "  ", "Application authentication/authorization enabled (true, false)", true, properties);
				options += buildOption("application.security.openid.server-uri", "  ", "OpenId server base uri (no trailing /)", true, properties);
				options += buildOption("spring.security.oauth2.resourceserver.jwt.issuer-uri", " ", "Value contained in the issuer field of /.well-known/openid-configuration from"
						+ " the auth server", true, properties);
				options += buildOption("spring.security.oauth2.resourceserver.jwt.jwk-set-uri", "  ", "Value contained in the jwks_uri field of /.well-known/openid-configuration from"
						+ " the auth server", true, properties);
				System.out.println(options);
				return;
			} else if (args[0].equals("--version")) {
				// A missing key, an empty value or an unreadable file all print the fallback text
				// below.
				Properties properties = readApplicationProperties();
				String version = properties.getProperty("application.version.full");
				if (StringUtils.isEmpty(version)) {
					version = "unable to read application.version.full from application.yaml";
				}
				System.out.println(version);
				return;
			}
		}
		
		// The UTC default above is set before the context starts, so every bean created here sees
		// it.
		SpringApplication.run(LtzApiMain.class, args);
	}

	/**
	 * Builds one help line for an option, with its default value from the properties when it takes a value.
	 */
	private static String buildOption(String key, String spaces, String desc, boolean hasValue, Properties properties) {
		// Example: key "server.port" with value 8080 in the file gives " --server.port=<arg>
		// Listening port... (default: 8080)". Options without a value never show a default.
		String hasValueStr = "";
		String defaultStr = "";
		if (hasValue) { 
			hasValueStr = "=<arg>";
			String defaultValue = properties.getProperty(key);
			if (StringUtils.isNotEmpty(defaultValue)) {
				defaultStr = " (default: " + defaultValue + ")";
			}
		}
		return " --" + key + hasValueStr + spaces + desc + defaultStr + "\n";
	}

	/**
	 * Reads application.yaml from the classpath; returns empty properties if it cannot be parsed.
	 */
	private static Properties readApplicationProperties() {
		try { 
			YamlPropertiesFactoryBean factoryBean = new YamlPropertiesFactoryBean();
			// This is a plain classpath-relative name. The "classpath:" prefix is only used in the
			// annotation.
			factoryBean.setResources(new Resource[] { new ClassPathResource(LtzApiMain.APP_PROPERTIES) });
			return factoryBean.getObject();
		} catch (Exception ex) {
			System.err.println("Unable to parse " + LtzApiMain.APP_PROPERTIES + " file: " + ex.getMessage());
			return new Properties();
		}
	}

}
