#!/usr/bin/env bash
# Maps the vendor's host names that the SDK's code calls to this machine, where the vendor server
# stand-in listens on port 80. Safe to run again.
set -eu
for host in api.vendor.example ad.example ad.sdkvendor.example pb.tracking.example pb.pushvendor.example; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$host\$" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done
