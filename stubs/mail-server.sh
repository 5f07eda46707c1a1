#!/usr/bin/env bash
# STAND-IN for the mail server, not a real one: it hands on to GreenMail standalone
# (com.icegreen:greenmail-standalone from Maven Central), a test mail server that keeps mail in
# memory. SMTP on 3025, POP3 on 110, IMAP on 143, its API on 8025. Authentication is off: mail
# sent to an address is read back with that address as login and password.
set -e
cd "$(dirname "$0")"
VERSION=1.6.15
JAR=target/greenmail-standalone-$VERSION.jar
[ -f "$JAR" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$VERSION -DoutputDirectory=target
exec java -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.smtp.port=3025 -Dgreenmail.pop3.port=110 \
  -Dgreenmail.imap.port=143 -Dgreenmail.api.port=8025 -Dgreenmail.auth.disabled -jar "$JAR"
