// Stand-in for the app shell's backend part: paper applications that agents enter by QR code, and the H5 pages of the home tiles.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppShell {

    /** A paper application; agentCode is set once an agent has entered it by scanning its QR code. */
    public static final class Application {
        public final String prtNo, orgCode, qrContent, name, certiCode, gender, birthday, product, riskType;
        public String agentCode;

        Application(String prtNo, String orgCode, String name, String certiCode, String gender, String birthday, String product, String riskType) {
            this.prtNo = prtNo; this.orgCode = orgCode; this.name = name; this.certiCode = certiCode;
            this.gender = gender; this.birthday = birthday; this.product = product; this.riskType = riskType;
            qrContent = "AYTB|" + prtNo + "|" + Store.sha1(prtNo + orgCode).substring(0, 8);
        }
    }

    public final Map<String, Application> applications = new LinkedHashMap<>();   // by QR content

    AppShell() {
        add(new Application("8611202600001", "8611", "赵磊", "110101198001011234", "1", "19800101", "安远福寿年金保险", "AY7001"));
        add(new Application("8611202600002", "8611", "孙丽", "110101199002022345", "2", "19900202", "安远康健重疾保险", "AY8001"));
        add(new Application("0202600001", "0", "周杰", "310101198503033456", "1", "19850303", "中介终身寿险", "ZJ1001"));
    }

    private void add(Application a) { applications.put(a.qrContent, a); }

    /** 扫码入件: the agent enters the application whose QR code was scanned, which becomes the agent's policy
     *  waiting for its recording; answers its prtNo. */
    public synchronized String recordByQrCode(String qrContent, String agentCode, Store.Agent caller, Policies policies) {
        Application a = qrContent == null ? null : applications.get(qrContent.trim());
        if (a == null) throw Store.refuse("二维码无效，请扫描投保单上的二维码");
        if (agentCode != null && !agentCode.equals(caller.agentCode)) throw Store.refuse("业务员与登录信息不一致");
        if (!a.orgCode.equals(caller.orgCode)) throw Store.refuse("该投保单不属于本机构");
        if (a.agentCode != null && !a.agentCode.equals(caller.agentCode)) throw Store.refuse("该投保单已由其他业务员入件");
        if (a.agentCode == null) {
            a.agentCode = caller.agentCode;
            Map<String, Object> appnt = Policies.person(a.name, a.gender, a.birthday, 1, a.certiCode);
            policies.enter(caller, a.prtNo, appnt, Policies.risk(a.product, a.riskType, "N", appnt));
        }
        return a.prtNo;
    }

    // ---- H5 pages: static, they get the token through the JS bridge and read Policies.tile ----

    private static final String[] LISTS = {"待录制", "待上传", "待质检", "被驳回", "已完成"};

    private static final String SCRIPT = """
            <script>
            function call(h,d,cb){var go=function(){WebViewJavascriptBridge.callHandler(h,d,cb)};
              if(window.WebViewJavascriptBridge)go();else document.addEventListener('WebViewJavascriptBridgeReady',go)}
            function api(path,opts,cb){call('getSystemInfo','',function(s){opts.headers=Object.assign({'app-token':JSON.parse(s).app_token},opts.headers);
              fetch(path,opts).then(function(r){return r.json()}).then(function(j){if(j.code===0)cb(j.data);else alert(j.message)})})}
            function row(p,buttons){return '<li>'+p.prtNo+' '+p.appnt.name+' '+(p.productName||'')+' '+buttons+'</li>'}
            function btn(label,js){return '<button onclick=\\''+js+'\\'>'+label+'</button>'}
            function q(k){return new URLSearchParams(location.search).get(k)}
            </script>""";

    /** The page at path, or null when path is no page. */
    public String page(String path, Map<String, String> query) {
        String body;
        switch (path) {
            case "/app/about" -> {
                int type = Integer.parseInt(query.getOrDefault("listType", "0"));
                body = "<h3>" + LISTS[type] + "</h3><ul id=l></ul><script>api('/app/api/records?listType=" + type + "',{},function(d){"
                        + "document.getElementById('l').innerHTML=d.map(function(p){var j=JSON.stringify(p).replace(/'/g,'');return row(p,"
                        + (type == 0 || type == 3 ? "btn('去双录','call(\"intoShdr\",{type:" + type + ",info:'+j+'})')"
                        : type == 1 ? "btn('上传','call(\"uploadVideo\",\"'+p.contNo+'\")')"
                        : "(p.videoUrl?btn('播放','call(\"playVideo\",{contNo:\"'+p.contNo+'\",videoUrl:\"'+p.videoUrl+'\"})'):'')")
                        + ")}).join('')||'暂无数据'})</script>";
            }
            case "/app/paperEntry" -> body = "<h3>纸质入件</h3><button onclick='scan()'>扫描投保单二维码</button><script>function scan(){"
                    + "call('scanQrCode','',function(t){api('/shdr/api/usercenter/v1/policy/recordByQrCode',{method:'POST',"
                    + "headers:{'Content-Type':'application/x-www-form-urlencoded'},body:'qrContent='+encodeURIComponent(t)},"
                    + "function(prtNo){location='/app/policynote?prtNo='+prtNo})})}</script>";
            case "/app/policynote" -> body = "<h3>投保须知</h3><div id=p></div><script>api('/app/api/application?prtNo='+q('prtNo'),{},function(p){"
                    + "document.getElementById('p').innerHTML='投保单号 '+p.prtNo+'<br>投保人 '+p.appnt.name+'<br>产品 '+p.productName+'<br>'"
                    + "+btn('开始双录','call(\"intoShdr\",{type:0,info:'+JSON.stringify(p).replace(/'/g,'')+'})')+btn('返回首页','call(\"goToMain\")')})</script>";
            case "/app/inspectenote" -> body = "<h3>用户协议</h3><p>注册即表示您同意本平台按双录业务需要收集并使用您的身份、"
                    + "联系方式及录音录像信息，仅用于保险销售过程记录与质检。</p>";
            default -> { return null; }
        }
        return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content='width=device-width'>" + SCRIPT
                + "</head><body>" + body + "</body></html>";
    }
}
