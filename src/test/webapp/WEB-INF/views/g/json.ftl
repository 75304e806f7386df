<@json.object>
<@json.prop name="s" value=s/>
<@json.prop name="n" value=n/>
<@json.prop name="t" value=true/>
<@json.prop name="z"/>
<@json.object name="o"><@json.prop name="x" value=1/></@json.object>
<@json.array name="ids" items=ids ; i><@json.object><@json.prop name="id" value=i/></@json.object></@json.array>
<@json.array name="lit" items=["a", "b"] ; v><@json.object><@json.prop name="v" value=v/></@json.object></@json.array>
<@json.array name="arr" items=arr ; v><@json.object><@json.prop name="v" value=v/></@json.object></@json.array>
<@json.array name="none" items=none ; v><@json.object><@json.prop name="v" value=v/></@json.object></@json.array>
<@json.object name="eo"><#list none as v><@json.prop name="v" value=v/></#list></@json.object>
<@json.array name="e"/>
<@json.prop name="last" value="end"/>
</@json.object>
