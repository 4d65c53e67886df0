/*
 * Lists the form's input fields; FieldError attaches a message to one field, and FormLayout sorts
 * the fields into main and advanced lists.
 */
package com.calvovex.client.importer.form

/** Поля формы. */
enum class FormField {
    NAME, SERVER, PORT, UUID, PASSWORD, USERNAME, METHOD, SECURITY, SNI,
    PUBLIC_KEY, SHORT_ID, FINGERPRINT, FLOW, TRANSPORT, PATH, HOST, SERVICE_NAME,
    ALTER_ID, PORTS, OBFS_PASSWORD, CONGESTION, ALPN, INSECURE,
    PRIVATE_KEY, PEER_PUBLIC_KEY, PRE_SHARED_KEY, LOCAL_ADDRESS, RESERVED, MTU,
    PLUGIN, PLUGIN_OPTS, TLS,
}
