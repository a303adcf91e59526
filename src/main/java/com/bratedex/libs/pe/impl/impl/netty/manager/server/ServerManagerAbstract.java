/*
 * Base for ServerManager implementations that leaves getVersion abstract, so every concrete
 * subclass must supply the server version itself.
 */
package com.bratedex.libs.pe.impl.impl.netty.manager.server;

import com.bratedex.libs.pe.api.manager.server.ServerManager;
import com.bratedex.libs.pe.api.manager.server.ServerVersion;

public abstract class ServerManagerAbstract implements ServerManager {

  @Override
  public abstract ServerVersion getVersion();
}
