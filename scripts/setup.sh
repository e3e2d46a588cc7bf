#!/usr/bin/env bash
# Machine setup (run by README and .ci/run; installs only what is missing) for the Maven Android build: Debian's aapt (v1; the package also ships an
# aapt2) and the Android 10 (API 29) framework-res.apk that aapt links against. Run as root.
set -euo pipefail
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res
fi
aapt version
