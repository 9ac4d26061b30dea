// Stand-in for the app's API server: the host script it serves raw at /scripts/host.js
// (a plain stand-in, not the real one). ES5 only, so it runs in Rhino and in a WebView.
// The server replaces the base placeholder with its own URL when it serves this file; the
// literal ${keyword} stays for the app to fill.

function getBaiduUrl() {
    return "${base}/tp/baidu/s?wd=${keyword}";
}

function getBaiduTipUrl() {
    return "${base}/tp/baidu/su?wd=${keyword}";
}

function getBaiduDetailUrl(id) {
    return "${base}/tp/baidu/detail?id=" + encodeURIComponent(String(id));
}

function getYoukuUrl() {
    return "${base}/tp/youku/search?keyword=${keyword}";
}

function getYoukuDetailUrl(id) {
    return "${base}/tp/youku/detail?id=" + encodeURIComponent(String(id));
}

// Turns the raw body of a Youku search into the JSON text of
// [{seriesView:{...}, playItemViewList:[{...}]}].
function warpYoukuSearchResult(raw) {
    var data = JSON.parse(String(raw));
    var results = (data && data.results) || [];
    var out = [];
    for (var i = 0; i < results.length; i++) {
        var show = results[i];
        var sid = "youku_search_" + show.showid;
        var items = [];
        var videos = show.videos || [];
        for (var j = 0; j < videos.length; j++) {
            var video = videos[j];
            items.push({
                pid: sid + "_" + video.seq,
                sid: sid,
                serialNo: video.seq,
                serialName: show.title,
                sources: JSON.stringify([{src: "youku", page: "${base}/page/youku_" + video.videoid}])
            });
        }
        out.push({
            seriesView: {sid: sid, name: show.title, thumb: show.thumb, count: show.episode_total,
                intro: show.desc, source: "youku"},
            playItemViewList: items
        });
    }
    return JSON.stringify(out);
}
