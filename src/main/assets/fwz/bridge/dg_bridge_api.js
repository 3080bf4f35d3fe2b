;(function() {
  // Once the bridge is ready, each registered function can also be called by name:
  // dgBridge.getSystemInfo(data, callback) is dgBridge.invoke('getSystemInfo', data, callback).
  document.addEventListener('dgBridgeReady', function() {
    var bridge = window.dgBridge;
    (bridge.info.supportFunctions || []).forEach(function(name) {
      if (!bridge[name]) {
        bridge[name] = function(data, callback) { bridge.invoke(name, data, callback); };
      }
    });
  });
})();
