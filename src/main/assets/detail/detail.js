/*
 * Script of the article page built by WanDetailItem. The Java side exposes the bridge
 * `detailAppBridge` (loadComments(), getLoadedComments()) and calls detailApp.commentsLoaded()
 * and detailApp.commentSendSucceed().
 */
(function () {
    var loading = false;

    function pad(n) {
        return n < 10 ? '0' + n : '' + n;
    }

    /** Milliseconds since the epoch as "yyyy-MM-dd HH:mm". */
    function formatDate(ms) {
        var d = new Date(ms);
        return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' '
            + pad(d.getHours()) + ':' + pad(d.getMinutes());
    }

    function escapeHtml(s) {
        return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;')
            .replace(/>/g, '&gt;').replace(/"/g, '&quot;').replace(/'/g, '&#39;');
    }

    function loadComments() {
        if (loading || !window.detailAppBridge) {
            return;
        }
        loading = true;
        document.getElementById('more').innerHTML = '正在加载评论...';
        detailAppBridge.loadComments();
    }

    function loadImages() {
        var imgs = document.getElementsByTagName('img');
        for (var i = 0; i < imgs.length; i++) {
            var img = imgs[i];
            var src = img.getAttribute('data-orisrc');
            if (src && /(^|\s)detailImg(\s|$)/.test(img.className)) {
                img.src = src;
            }
        }
    }

    window.detailApp = {
        /** Appends the comments of the last page that the Java side loaded. */
        commentsLoaded: function () {
            loading = false;
            var comments = [];
            try {
                comments = JSON.parse(detailAppBridge.getLoadedComments()) || [];
            } catch (e) {
            }
            var list = document.getElementById('comment_list');
            for (var i = 0; i < comments.length; i++) {
                var c = comments[i];
                var user = c.user || {};
                var li = document.createElement('li');
                li.innerHTML = (user.portrait ? '<img class="portrait" src="' + escapeHtml(user.portrait) + '"/>' : '')
                    + '<span class="date">' + formatDate(c.post_date) + '</span>'
                    + '<span class="nick">' + escapeHtml(user.nick_name) + '</span>'
                    + '<div class="body">' + escapeHtml(c.body) + '</div>';
                list.appendChild(li);
            }
            document.getElementById('more').innerHTML = comments.length > 0 ? '点击查看更多评论' : '没有更多评论了';
        },

        /**
         * A comment was posted: loads what follows the last comment shown (the bridge pages on from
         * the last comment it loaded, so the list is kept and the new comment appended).
         */
        commentSendSucceed: function () {
            loading = false;
            loadComments();
        }
    };

    window.onload = function () {
        loadImages();
        document.getElementById('more').onclick = loadComments;
        document.getElementById('back-to-top').onclick = function () {
            window.scrollTo(0, 0);
        };
        loadComments();
    };
})();
