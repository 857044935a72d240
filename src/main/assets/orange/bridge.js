// The bridge to the native side (com.garrivo.jsmodel.BridgeWebView).
// send(method, data, callback) runs a native command; its answer {error, subError, errMsg, data}
// comes back to the callback. on(method, listener) hears what the native side sends: viewWillAppear,
// viewWillDisappear, cbDownRefreshData, cbUpLoadData, tapNavLeftBtn, tapNavRightBtn, cbSearch*.
(function () {
    var callbacks = {}, next = 1, listeners = {};
    window.WebViewJavascriptBridge = {
        send: function (method, data, callback) {
            var id = callback ? 'cb' + (next++) : '';
            if (callback) callbacks[id] = callback;
            window.MNBridge.send('', JSON.stringify({method: method, data: data || {}}), id);
        },
        on: function (method, listener) {
            listeners[method] = listener;
        },
        _handleResponseFromNative: function (id, answer) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) callback(JSON.parse(answer));
        },
        _handleMessageFromNative: function (message) {
            var m = JSON.parse(message);
            if (listeners[m.method]) listeners[m.method](m.data);
        }
    };
})();

// A page's own parts: its heading shows who is signed in; each button with data-method sends that
// command with the JSON of data-data; the back arrow (tapNavLeftBtn) closes the page.
function page(title) {
    var bridge = window.WebViewJavascriptBridge;
    document.title = title;
    function who() {
        bridge.send('isLogin', {}, function (answer) {
            var d = answer.data;
            document.getElementById('who').textContent = d.isLogin === '1' ? '用户 ' + d.userId + '（类型 ' + d.userType + '）' : '游客';
        });
    }
    who();
    bridge.on('viewWillAppear', who);
    bridge.on('cbDownRefreshData', function () {
        who();
        bridge.send('refreshFinish', {result: 0});
    });
    bridge.on('tapNavLeftBtn', function () {
        bridge.send('closeSelfViewController');
    });
    var buttons = document.querySelectorAll('button[data-method]');
    for (var i = 0; i < buttons.length; i++) {
        buttons[i].onclick = function () {
            bridge.send(this.getAttribute('data-method'), JSON.parse(this.getAttribute('data-data') || '{}'));
        };
    }
    return bridge;
}
