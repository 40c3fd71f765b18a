#!/usr/bin/env bash
# The start: opens the app under Robolectric from SplashActivity, prints the texts on its screen
# and saves a screenshot (target/start-screen.png).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
