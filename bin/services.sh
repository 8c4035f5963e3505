#!/usr/bin/env bash
# Starts what the service needs, each only when it is not already up:
#  - its own MariaDB on 127.0.0.1:3307 (lower_case_table_names=1, utf8mb4), database peldevia,
#    user peldevia/peldevia, data kept in $PELDEVIA_DB_DIR (default /var/tmp/peldevia-mariadb);
#  - Redis on 127.0.0.1:6379;
#  - the stand-ins from stubs/.
# Installs mariadb-server or redis-server from Debian's packages where they are missing.
set -euo pipefail
cd "$(dirname "$0")/.."

DB_DIR="${PELDEVIA_DB_DIR:-/var/tmp/peldevia-mariadb}"
DB_PORT=3307
RUN_USER="$(id -un)"

install_missing() {
  local missing=()
  command -v mariadbd >/dev/null || missing+=(mariadb-server)
  command -v redis-server >/dev/null || missing+=(redis-server)
  if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
  fi
}

wait_for() { # $1 = what, then the command that answers when it is up
  local what=$1; shift
  for _ in $(seq 1 60); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done
  echo "$what did not start" >&2; return 1
}

start_mariadb() {
  if mariadb-admin --protocol=TCP -h127.0.0.1 -P"$DB_PORT" -upeldevia -ppeldevia ping >/dev/null 2>&1; then
    return 0
  fi
  mkdir -p "$DB_DIR"
  if [ ! -d "$DB_DIR/data/mysql" ]; then
    mariadb-install-db --no-defaults --datadir="$DB_DIR/data" --user="$RUN_USER" \
      --auth-root-authentication-method=socket --skip-test-db >"$DB_DIR/install.log" 2>&1
  fi
  nohup mariadbd --no-defaults --datadir="$DB_DIR/data" --socket="$DB_DIR/mysqld.sock" \
    --pid-file="$DB_DIR/mysqld.pid" --log-error="$DB_DIR/error.log" --user="$RUN_USER" \
    --port="$DB_PORT" --bind-address=127.0.0.1 --lower-case-table-names=1 \
    --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
    --sql-mode=NO_ENGINE_SUBSTITUTION >/dev/null 2>&1 &
  wait_for MariaDB mariadb-admin --socket="$DB_DIR/mysqld.sock" -uroot ping
  mariadb --socket="$DB_DIR/mysqld.sock" -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS peldevia CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'peldevia'@'127.0.0.1' IDENTIFIED BY 'peldevia';
CREATE USER IF NOT EXISTS 'peldevia'@'localhost' IDENTIFIED BY 'peldevia';
GRANT ALL ON peldevia.* TO 'peldevia'@'127.0.0.1';
GRANT ALL ON peldevia.* TO 'peldevia'@'localhost';
SQL
}

start_redis() {
  redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && return 0
  redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no >/dev/null
  wait_for Redis redis-cli -h 127.0.0.1 -p 6379 ping
}

# The SSO token server stand-in, with the clients that the settings name.
start_sso() {
  curl -s -o /dev/null http://127.0.0.1:18066/ && return 0
  mkdir -p "$DB_DIR"
  nohup java stubs/sso/SsoTokenServer.java 18066 YOUR_APP_ID:YOUR_APP_KEY,ygnetClient:ygnetSecret \
    >"$DB_DIR/sso.log" 2>&1 &
  wait_for "SSO stand-in" curl -s -o /dev/null http://127.0.0.1:18066/
}

install_missing
start_mariadb
start_redis
start_sso
echo "services are up: MariaDB 127.0.0.1:$DB_PORT, Redis 127.0.0.1:6379, SSO stand-in 127.0.0.1:18066"
