<@json.object><@json.prop value=1/></@json.object>
