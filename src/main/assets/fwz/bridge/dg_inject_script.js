;(function() {
  // %1$s: the digest of the url, which marks the script once injected; %2$s: the url to load.
  if (document.querySelector('script[data-inject="%1$s"]')) return;
  var script = document.createElement('script');
  script.setAttribute('data-inject', '%1$s');
  script.src = '%2$s';
  (document.head || document.documentElement).appendChild(script);
})();
