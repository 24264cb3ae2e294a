#!/usr/bin/env bash
# Runs the given command while the signalling stand-in (server.js) listens on localhost:3000,
# then stops the server; exits with the command's status.
set -u
here=$(cd "$(dirname "$0")" && pwd)
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund --silent) || exit 1
node "$here/server.js" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/localhost/3000) 2>/dev/null && break
  sleep 0.1
done
"$@"
