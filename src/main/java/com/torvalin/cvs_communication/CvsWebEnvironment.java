/*
 * Describes backend hosts as value objects built from an HTTP scheme, a socket scheme, an optional
 * subdomain, a domain and an alias, and keeps every instance made by the constants or by create()
 * in one shared set. Lookups by alias or subdomain scan that set and compare case-insensitively.
 * Both URL getters build on the private host-name builder, which joins subdomain and domain with a
 * dot when a subdomain is present.
 */
package com.torvalin.cvs_communication;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Describes one backend host: a URL scheme, a socket scheme, an optional subdomain and a domain,
 * plus an alias used for lookup.
 */
public class CvsWebEnvironment {

	private final static String DOMAIN = "appservice.example";

	/**
	 * The four built-in hosts share DOMAIN and use their subdomain as their alias; ALPHA alone
	 * uses the "ws" socket scheme while the other three use "wss".
	 */
	public final static CvsWebEnvironment ALPHA = new CvsWebEnvironment("https", "ws", "mobilealpha", DOMAIN, "mobilealpha");
	public final static CvsWebEnvironment BETA = new CvsWebEnvironment("https", "wss", "mobilebeta", DOMAIN, "mobilebeta");
	public final static CvsWebEnvironment TEST = new CvsWebEnvironment("https", "wss", "mobiletest", DOMAIN, "mobiletest");
	public final static CvsWebEnvironment PRODUCTION = new CvsWebEnvironment("https", "wss", "mobileweb", DOMAIN, "mobileweb");

	/**
	 * This set is what both lookups search; because equals and hashCode cover all five fields,
	 * registering an environment equal to one already present leaves the set unchanged, and static
	 * initialisers run in textual order, so the constants above are already built when the block
	 * below adds them.
	 */
	public static final Set<CvsWebEnvironment> registeredEnvironments = new HashSet<>();
	static {
		registeredEnvironments.add(ALPHA);
		registeredEnvironments.add(BETA);
		registeredEnvironments.add(TEST);
		registeredEnvironments.add(PRODUCTION);
	}

	private final String httpProtocol;
	private final String subdomain;
	private final String domain;
	private final String alias;
	private final String socketProtocol;

	private CvsWebEnvironment(final String httpProtocol, final String socketProtocol, final String subdomain, final String domain, final String alias) {
		this.httpProtocol = httpProtocol;
		this.socketProtocol = socketProtocol;
		this.domain = domain;
		this.subdomain = subdomain;
		this.alias = alias;
	}

	public static CvsWebEnvironment create(final String httpProtocol, final String socketProtocol, final String subdomain, final String domain, final String alias) {
		// subdomain is optional; getHostName() skips it when empty
		if (ObjectUtils.anyNull(httpProtocol, socketProtocol, domain, alias)) {
			throw new IllegalArgumentException("all parameters except subdomain are required!");
		}
		final CvsWebEnvironment env = new CvsWebEnvironment(httpProtocol, socketProtocol, subdomain, domain, alias);
		registeredEnvironments.add(env);
		return env;
	}

	/**
	 * Only the subdomain can actually be null, since create rejects null for the others and the
	 * constants pass literals, so the "" fallbacks mainly matter for getSubdomain.
	 */
	public String getHttpProtocol() {
		return httpProtocol != null ? httpProtocol : "";
	}

	public String getSocketProtocol() {
		return socketProtocol != null ? socketProtocol : "";
	}

	public String getDomain() {
		return domain != null ? domain : "";
	}

	public String getSubdomain() {
		return subdomain != null ? subdomain : "";
	}

	public String getAlias() {
		return alias;
	}

	public String getUrl() {
		return httpProtocol + "://" + getHostName();
	}

	public String getSocketUrl() {
		return socketProtocol +"://" + getHostName() + "/WebSocketServer.ashx";
	}

	@Deprecated
	public static CvsWebEnvironment getEnvironmentForSubdomain(String subdomain) {
		for (CvsWebEnvironment env : registeredEnvironments) {
			// Entries with no subdomain never match, and a null argument makes equalsIgnoreCase
			// false, so both cases fall through to null.
			if (!TextUtils.isEmpty(env.getSubdomain()) && env.getSubdomain().equalsIgnoreCase(subdomain)) {
				return env;
			}
		}
		return null;
	}

	public static CvsWebEnvironment getEnvironmentByAlias(String alias) {
		// A null or empty alias returns null without scanning; otherwise "MOBILEWEB" finds
		// PRODUCTION because the match ignores case.
		if (TextUtils.isEmpty(alias)) {
			return null;
		}
		for (CvsWebEnvironment env : registeredEnvironments) {
			if (!TextUtils.isEmpty(env.getAlias()) && env.getAlias().equalsIgnoreCase(alias)) {
				return env;
			}
		}
		return null;
	}

	private String getHostName() {
		StringBuilder sb = new StringBuilder();
		// TextUtils.isEmpty covers both null and "", so neither produces a leading dot in the host
		// name.
		if (!TextUtils.isEmpty(subdomain)) {
			sb.append(subdomain).append('.');
		}
		sb.append(domain);
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CvsWebEnvironment)) return false;
		final CvsWebEnvironment that = (CvsWebEnvironment) o;
		// Compares the raw fields null-safely rather than the getters, so a null subdomain and an
		// empty one count as different.
		return Objects.equals(httpProtocol, that.httpProtocol) &&
			   Objects.equals(socketProtocol, that.socketProtocol) &&
			   Objects.equals(subdomain, that.subdomain) &&
			   Objects.equals(domain, that.domain) &&
			   Objects.equals(alias, that.alias);
	}

	@Override
	public int hashCode() {
		return Objects.hash(httpProtocol, socketProtocol, subdomain, domain, alias);
	}

}
