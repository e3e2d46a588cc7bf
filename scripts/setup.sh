#!/usr/bin/env bash
# Machine setup for the Maven Android build, run by README and .ci/run; installs only what is missing:
# Debian's aapt (v1), the Android 10 (API 29) framework-res.apk that aapt links against, and the Amiri
# font that the app's font files and the download server's fonts are copies of. Run as root.
set -euo pipefail
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || [ ! -d /usr/share/fonts/opentype/fonts-hosny-amiri ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res fonts-hosny-amiri
fi
aapt version
