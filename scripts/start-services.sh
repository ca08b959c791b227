#!/usr/bin/env bash
# Starts what the app reaches: ZooKeeper (the real server from the zookeeper jar, on localhost:2181,
# data under target/zookeeper) in the background, then the CAC/SSO stand-in (stubs/, on localhost:8090).
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
mkdir -p target/zookeeper
java -Dzookeeper.admin.enableServer=false -cp "$CP" org.apache.zookeeper.server.ZooKeeperServerMain 2181 target/zookeeper \
    > target/zookeeper.log 2>&1 &
echo "ZooKeeper started (pid $!, log target/zookeeper.log)"
exec java -cp "$CP" com.garvalio.cac.CacServer
